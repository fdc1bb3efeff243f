/*
 * Paging metadata read from the meta object of a promotion list reply. Every field is a primitive
 * int, so a missing key reads as 0 rather than null. A totalPages of 0 therefore looks the same as
 * an absent value.
 */
package app.promotions.model.promotion;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PageMeta implements Serializable {
  @SerializedName("limit")
  private int limit;

  @SerializedName("totalPages")
  private int totalPages;

  @SerializedName("totalCount")
  private int totalCount;

  @SerializedName("page")
  private int page;

  @SerializedName("code")
  private int code;


  public int getCode() {
    return code;
  }

  public int getLimit() {
    return limit;
  }

  public int getPage() {
    return page;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public int getTotalPages() {
    return totalPages;
  }
}
