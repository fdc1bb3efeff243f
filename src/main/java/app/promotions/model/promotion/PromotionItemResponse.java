/*
 * Wraps the single promotion under data for the uuid and code lookups; @Expose only matters if
 * Gson is set to require it.
 */
package app.promotions.model.promotion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromotionItemResponse {

  @Expose
  @SerializedName("data")
  public Promotion data;

  public PromotionItemResponse() {
  }

  public Promotion getData() {
    return data;
  }
}
