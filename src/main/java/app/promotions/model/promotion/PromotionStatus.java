/*
 * Maps promotion status strings to constants, and back through getValue.
 */
package app.promotions.model.promotion;

public enum PromotionStatus {
  ASSIGNED("ASSIGNED"),
  ACTIVE("ACTIVE"),
  REDEEMED("REDEEMED"),
  UNKNOWN("UNKNOWN");

  private final String value;

  PromotionStatus(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /**
   * Exact match only: null, lowercase text such as "active" and unlisted values all return
   * UNKNOWN.
   */
  public static PromotionStatus fromValue(String value) {
    for (PromotionStatus promotionStatus : values()) {
      if (promotionStatus.getValue().equals(value)) {
        return promotionStatus;
      }
    }
    return UNKNOWN;
  }
}
