/*
 * One image entry, a url plus a type string converted to ImageType on read; a missing or unmatched
 * type gives UNKNOWN.
 */
package app.promotions.model.promotion;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PromotionImage implements Serializable {

  @SerializedName("url")
  private String url;

  @SerializedName("type")
  private String type;

  public ImageType getImageType() {
    return ImageType.fromValue(this.type);
  }

  public String getUrl() {
    return url;
  }
}
