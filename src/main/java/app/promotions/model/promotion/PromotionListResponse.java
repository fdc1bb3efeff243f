/*
 * One page of promotions: the list under data and the paging under meta. Either is null when its
 * key is missing from the reply.
 */
package app.promotions.model.promotion;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class PromotionListResponse {

    @SerializedName("data")
    public List<Promotion> data;

    @SerializedName("meta")
    public PageMeta meta;

    public PageMeta getMeta() {
      return meta;
    }

    public List<Promotion> getData() {
      return data;
    }
}
