/*
 * Serializable identifier whose properties are keyed by IdentifierKey names. The constructor
 * stores the uuid under the "uuid" key.
 */
package app.events.custom;

import java.io.Serializable;
import java.util.HashMap;

public final class CustomIdentifier implements Serializable {
  private final HashMap<String, Object> properties = new HashMap<>();

  public CustomIdentifier(final String uuid) {
    this.properties.put(IdentifierKey.UUID.getKeyName(), uuid);
  }

  public static CustomIdentifier create(final String uuid) {
    return new CustomIdentifier(uuid);
  }

  public HashMap<String, Object> getProperties() {
    // Returns a shallow clone, so callers can add or remove keys without changing this
    // identifier's map, but the values themselves are shared.
    return (HashMap<String, Object>) this.properties.clone();
  }

  public enum IdentifierKey {
    UUID("uuid"),
    ID("customIdentify");

    private final String keyName;

    IdentifierKey(final String keyName) {
      this.keyName = keyName;
    }

    public String getKeyName() {
      return this.keyName;
    }
  }
}
