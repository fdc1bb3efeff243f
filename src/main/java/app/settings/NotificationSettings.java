/*
 * Holds a mutable flag read through isEncryptionEnabled; the public field can also be assigned
 * directly.
 */
package app.settings;

/**
 * Whether push payloads are encrypted for this device; off unless set.
 */
public class NotificationSettings {

  public boolean encryptionEnabled = false;

  public boolean isEncryptionEnabled() {
    return encryptionEnabled;
  }
}
