/*
 * One entry of a batch body; its key comes from PromotionKeyType, so it can only be "code" or
 * "uuid".
 */
package app.promotions.model.promotion;

import com.google.gson.annotations.SerializedName;

public class ItemKeyValue {

  @SerializedName("key")
  public final String key;

  @SerializedName("value")
  public final String value;

  /**
   * A null promotionKeyType throws NullPointerException here.
   */
  public ItemKeyValue(PromotionKeyType promotionKeyType, final String value) {
    this.key = promotionKeyType.getValue();
    this.value = value;
  }
}
