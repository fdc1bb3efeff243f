/*
 * Maps discountType strings from promotion JSON to constants, and back through getValue.
 */
package app.promotions.model.promotion;

public enum DiscountType {
  NONE("NONE"),
  PERCENT("PERCENT"),
  AMOUNT("AMOUNT"),
  MULTIBUY("MULTIBUY"),
  /**
   * The wire value 2_FOR_1 is not a valid Java name, so the constant name differs from its string;
   * matching uses the string.
   */
  TWO_FOR_ONE("2_FOR_1"),
  POINTS("POINTS"),
  EXACT_PRICE("EXACT_PRICE"),
  UNKNOWN("UNKNOWN");

  private final String value;

  DiscountType(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /**
   * Linear, case-sensitive match; null or unmatched values yield UNKNOWN, so the result is never
   * null.
   */
  public static DiscountType fromValue(String value) {
    for (DiscountType discountType : values()) {
      if (discountType.getValue().equals(value)) {
        return discountType;
      }
    }
    return UNKNOWN;
  }
}
