/*
 * Single activate or deactivate body. Unlike ItemKeyValue, the key is a free string and is not
 * limited to the PromotionKeyType values.
 */
package app.promotions.model.promotion;

import com.google.gson.annotations.SerializedName;

public final class KeyValuePair {

    @SerializedName("key")
    public final String key;

    @SerializedName("value")
    public final String value;

    public KeyValuePair(final String key, final String value) {
      this.key = key;
      this.value = value;
    }
}
