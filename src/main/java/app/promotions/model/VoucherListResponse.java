/*
 * Wraps the voucher list under data; data is null if the reply lacks that key.
 */
package app.promotions.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VoucherListResponse {

  @SerializedName("data")
  public List<Voucher> data;

  public VoucherListResponse() {
  }

  public List<Voucher> getData() {
    return data;
  }
}
