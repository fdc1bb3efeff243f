/*
 * Gson reads the message and data of a voucher assign reply; data is an EmptyPayload, so its
 * contents are dropped.
 */
package app.promotions.model;

import com.google.gson.annotations.SerializedName;

public class AssignResponse {

  @SerializedName("message")
  public String message;

  @SerializedName("data")
  public EmptyPayload data;

  public EmptyPayload getData() {
    return data;
  }

  public String getMessage() {
    return message;
  }
}
