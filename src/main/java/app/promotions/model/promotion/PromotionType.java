/*
 * Maps promotion type strings to constants, and back through getValue.
 */
package app.promotions.model.promotion;

public enum PromotionType {
  GENERAL("GENERAL"),
  CUSTOM("CUSTOM"),
  MEMBERS_ONLY("MEMBERS_ONLY"),
  HANDBILL("HANDBILL"),
  UNKNOWN("UNKNOWN");

  private final String value;

  public String getValue() {
    return value;
  }

  PromotionType(String value) {
    this.value = value;
  }

  /**
   * Exact, case-sensitive match; null or unmatched input returns UNKNOWN, so callers never get
   * null.
   */
  public static PromotionType fromValue(String value) {
    for (PromotionType promotionType : values()) {
      if (promotionType.getValue().equals(value)) {
        return promotionType;
      }
    }
    return UNKNOWN;
  }
}
