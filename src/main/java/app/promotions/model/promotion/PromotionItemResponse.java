package app.promotions.model.promotion;

import g.g.e.x.Expose;
import g.g.e.x.SerializedName;

public class PromotionItemResponse {

  @Expose
  @SerializedName("data")
  public Promotion data;

  public PromotionItemResponse() {
  }

  /**
   * Null when the response carries no data object.
   */
  public Promotion getData() {
    return data;
  }
}
