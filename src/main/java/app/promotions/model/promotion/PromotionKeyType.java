/*
 * Limits ItemKeyValue keys to the two lookup kinds, code and uuid; it has no fromValue.
 */
package app.promotions.model.promotion;

public enum PromotionKeyType {
    CODE("code"),
    UUID("uuid");

    private final String value;
    PromotionKeyType(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
}
