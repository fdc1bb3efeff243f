/*
 * Immutable body that Gson writes as poolUuid and clientUuid for both voucher assign calls.
 */
package app.promotions.model;

import com.google.gson.annotations.SerializedName;

public class VoucherAssignRequest {
  @SerializedName("poolUuid")
  public final String poolUuid;
  @SerializedName("clientUuid")
  public final String clientUuid;

  public VoucherAssignRequest(String poolUuid, String clientUuid) {
    this.poolUuid = poolUuid;
    this.clientUuid = clientUuid;
  }
}
