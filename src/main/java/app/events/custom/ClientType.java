/*
 * Client types, each carrying the string that getValue returns for it.
 */
package app.events.custom;

public enum ClientType {

  MOBILE_APP("MOBILE_APP");

  private final String value;

  ClientType(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
