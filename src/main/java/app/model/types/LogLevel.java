/*
 * Two log detail levels, of which LogSettings defaults to FINE.
 */
package app.model.types;

public enum LogLevel {

  PLAIN,
  FINE
}
