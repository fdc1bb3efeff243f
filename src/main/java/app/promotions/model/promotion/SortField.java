/*
 * Maps camelCase sort field names for promotions to constants; getValue gives back the string.
 */
package app.promotions.model.promotion;

public enum SortField {
  EXPIRE_AT("expireAt"),
  CREATED_AT("createdAt"),
  LASTING_AT("lastingAt"),
  REQUIRE_REDEEMED_POINTS("requireRedeemedPoints"),
  UPDATED_AT("updatedAt"),
  TYPE("type"),
  PRIORITY("priority");

  private final String value;

  SortField(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /**
   * Unlike the status and type enums, there is no UNKNOWN constant, so a null or unmatched name
   * returns null.
   */
  public static SortField fromValue(String value) {
    for (SortField sortField: values()) {
      if (sortField.getValue().equals(value)){
        return sortField;
      }
    }
    return null;
  }
}
