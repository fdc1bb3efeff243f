/*
 * Holds a mutable threshold in seconds, default 300, read through getExpiryThreshold.
 */
package app.settings;

/**
 * A token whose expiry is nearer than this many seconds is refreshed before it is used.
 */
public class TokenSettings {

  public long expiryThreshold = 300;

  public long getExpiryThreshold() {
    return expiryThreshold;
  }
}
