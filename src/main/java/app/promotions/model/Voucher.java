/*
 * Gson maps one voucher JSON object onto these fields, and absent keys stay null. The raw status
 * string is kept and is converted to a VoucherStatus only when read.
 */
package app.promotions.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Voucher {

  @SerializedName("code")
  public String code;

  @SerializedName("poolUuid")
  public String poolUuid;

  @SerializedName("status")
  public String status;

  @SerializedName("assignedAt")
  public Date assignedAt;

  @SerializedName("clientUuid")
  public String clientUuid;

  @SerializedName("redeemAt")
  public Date redeemAt;

  @SerializedName("createdAt")
  public Date createdAt;

  @SerializedName("expireIn")
  public Date expireIn;

  @SerializedName("updatedAt")
  public Date updatedAt;

  public Date getAssignedAt() {
    return assignedAt;
  }

  public String getClientUuid() {
    return clientUuid;
  }

  public String getCode() {
    return code;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public Date getExpireIn() {
    return expireIn;
  }

  public String getPoolUuid() {
    return poolUuid;
  }

  public Date getRedeemAt() {
    return redeemAt;
  }

  /**
   * Returns null, not a fallback constant, when status is missing or matches no VoucherStatus
   * value, so callers must null-check.
   */
  public VoucherStatus getVoucherStatus() {
    return VoucherStatus.fromValue(status);
  }

  public Date getUpdatedAt() {
    return updatedAt;
  }
}
