/*
 * Host kinds, each identified by its string value.
 */
package app.model.types;

/**
 * Host type
 */
@SuppressWarnings("TypeMayBeWeakened")
public enum HostType {

  UNKNOWN("unknown_host"),

  NATIVE_ANDROID("native_android_host"),

  REACT_NATIVE("react_native_host"),

  FLUTTER("flutter_host"),

  XAMARIN("xamarin_host"),

  OTHER("other_host");

  private final String value;

  HostType(final String value) {
    this.value = value;
  }

  /**
   * Unmatched or null input returns UNKNOWN, so this lookup never gives null.
   */
  public static HostType fromValue(final String value){
    for (HostType type : HostType.values()) {
      if (type.getValue().equals(value)) {
        return type;
      }
    }

    return HostType.UNKNOWN;
  }

  public String getValue() {
    return value;
  }

}
