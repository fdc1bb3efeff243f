/*
 * Maps voucher status strings to constants, and back through getValue.
 */
package app.promotions.model;

public enum VoucherStatus{
  ASSIGNED("ASSIGNED"),
  UNASSIGNED("UNASSIGNED"),
  REDEEMED("REDEEMED"),
  CANCELED("CANCELED");

  private final String value;

  VoucherStatus(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /**
   * Exact, case-sensitive match; null or unmatched input returns null because this enum has no
   * UNKNOWN constant.
   */
  public static VoucherStatus fromValue(String value) {
    for (VoucherStatus status: values()) {
      if (status.getValue().equals(value)) {
        return status;
      }
    }
    return null;
  }
}
