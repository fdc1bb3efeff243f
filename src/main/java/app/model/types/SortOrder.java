/*
 * Sort direction paired with its string value.
 */
package app.model.types;

/**
 * Available sorting order
 */
public enum SortOrder {
  /**
   * Ascending
   */
  ASCENDING("asc"),

  /**
   * Descending
   */
  DESCENDING("desc");

  private final String value;

  SortOrder(final String value) {
    this.value = value;
  }

  /**
   * Only the exact lowercase strings asc and desc match. Anything else, null included, returns
   * null.
   */
  public static SortOrder fromValue(final String value) {
    for (SortOrder type : SortOrder.values()) {
      if (type.getValue().equals(value)) {
        return type;
      }
    }
    return null;
  }

  public String getValue() {
    return value;
  }

}
