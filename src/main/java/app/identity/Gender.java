/*
 * Maps gender to the string values the enum holds.
 */
package app.identity;

/**
 * Gender type
 */
public enum Gender {

  /**
   * Female
   */
  FEMALE("FEMALE"),

  /**
   * Male
   */
  MALE("MALE"),

  /**
   * Other
   */
  OTHER("OTHER"),

  /**
   * Anonymous or unspecified
   */
  NA("NOT_SPECIFIED");

  private final String value;

  Gender(final String value) {
    this.value = value;
  }

  /**
   * Any string without an exact match, null included, falls back to NA, whose value is
   * NOT_SPECIFIED rather than NA.
   */
  public static Gender fromValue(final String value) {
    for (Gender type : Gender.values()) {
      if (type.getValue().equals(value)) {
        return type;
      }
    }
    return NA;
  }

  public String getValue() {
    return value;
  }
}
