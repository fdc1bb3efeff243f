/*
 * Gson fills one promotion from JSON. The type, status and discountType fields are stored as raw
 * strings and converted on each read, giving UNKNOWN for values they don't recognise. Primitive
 * int and long fields read 0 when their key is missing. The Integer fields lastingTime,
 * minBasketValue and maxBasketValue stay null instead, so an absent limit can be told apart from
 * zero.
 */
package app.promotions.model.promotion;

import app.sync.model.EmptyModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class Promotion extends EmptyModel implements Serializable {

  @SerializedName("uuid")
  private String uuid;

  @SerializedName("type")
  private String type;

  @SerializedName("code")
  private String code;

  @SerializedName("itemScope")
  private String itemScope;

  @SerializedName("startAt")
  private Date startAt;

  @SerializedName("expireAt")
  private Date expireAt;

  @SerializedName("lastingAt")
  private Date lastingAt;

  /**
   * Boxed, so a missing lastingTime stays null rather than becoming 0.
   */
  @SerializedName("lastingTime")
  private Integer lastingTime;

  /**
   * An untyped map. By Gson's defaults, nested objects arrive as maps and numbers as Double, so 5
   * reads as 5.0.
   */
  @SerializedName("params")
  private HashMap<String, Object> params;

  @SerializedName("possibleRedeems")
  private int possibleRedeems;

  /**
   * PromotionDetails has no fields, so the JSON content is discarded; getDetails only shows
   * whether the key was present and non-null.
   */
  @SerializedName("details")
  private PromotionDetails details;

  @SerializedName("redeemLimitPerClient")
  private int redeemLimitPerClient;

  @SerializedName("redeemQuantityPerActivation")
  private int redeemQuantityPerActivation;

  @SerializedName("currentRedeemedQuantity")
  private int currentRedeemedQuantity;

  @SerializedName("currentRedeemLimit")
  private int currentRedeemLimit;

  @SerializedName("discountType")
  private String discountType;

  @SerializedName("discountValue")
  private int discountValue;

  @SerializedName("discountMode")
  private String discountMode;

  /**
   * EmptyBody keeps none of the JSON content; only null versus non-null survives.
   */
  @SerializedName("discountModeDetails")
  private EmptyBody discountModeDetails;

  @SerializedName("name")
  private String name;

  @SerializedName("headline")
  private String headline;

  @SerializedName("description")
  private String description;

  @SerializedName("images")
  private List<PromotionImage> images;

  @SerializedName("priority")
  private int priority;

  /**
   * A long, so prices above Integer.MAX_VALUE still parse; reads 0 when absent.
   */
  @SerializedName("price")
  private long price;

  /**
   * Null when the reply has no minimum, which is distinct from a minimum of 0; maxBasketValue
   * follows the same rule.
   */
  @SerializedName("minBasketValue")
  private Integer minBasketValue;

  @SerializedName("maxBasketValue")
  private Integer maxBasketValue;

  @SerializedName("catalogIndexItems")
  private List<String> catalogIndexItems;

  @SerializedName("tags")
  private List<HashMap<String, Object>> tags;

  @SerializedName("displayFrom")
  private String displayFrom;

  @SerializedName("displayTo")
  private String displayTo;

  @SerializedName("activationCounter")
  private int activationCounter;

  @SerializedName("status")
  private String status;

  @SerializedName("assignedAt")
  private Date assignedAt;

  @SerializedName("requireRedeemedPoints")
  private int requireRedeemedPoints;

  public int getPriority() {
    return priority;
  }

  public int getRedeemLimitPerClient() {
    return redeemLimitPerClient;
  }

  public int getRedeemQuantityPerActivation() {
    return redeemQuantityPerActivation;
  }

  public int getRequireRedeemedPoints() {
    return requireRedeemedPoints;
  }

  public Date getStartAt() {
    return startAt;
  }

  /**
   * Converts the status string on each call; a missing or unknown status gives
   * PromotionStatus.UNKNOWN, never null.
   */
  public PromotionStatus getPromotionStatus() {
    return PromotionStatus.fromValue(status);
  }

  /**
   * Converts the type string on each call; for example, "HANDBILL" gives HANDBILL and null gives
   * UNKNOWN.
   */
  public PromotionType getPromotionType() {
    return PromotionType.fromValue(type);
  }

  public String getUuid() {
    return uuid;
  }

  public int getActivationCounter() {
    return activationCounter;
  }

  public Date getAssignedAt() {
    return assignedAt;
  }

  public List<String> getCatalogIndexItems() {
    // When the field is null, a fresh empty list is returned, so items added to it are not kept on
    // the promotion. When the field is set, the stored list itself is returned, and changes to it
    // do affect this object.
    return catalogIndexItems == null ? new ArrayList<>() : catalogIndexItems;
  }

  public String getCode() {
    return code;
  }

  public int getCurrentRedeemLimit() {
    return currentRedeemLimit;
  }

  public int getCurrentRedeemedQuantity() {
    return currentRedeemedQuantity;
  }

  public String getDescription() {
    return description;
  }

  public PromotionDetails getDetails() {
    return details;
  }

  public String getDiscountMode() {
    return discountMode;
  }

  public EmptyBody getDiscountModeDetails() {
    return discountModeDetails;
  }

  /**
   * The raw discountType string has no getter; it is converted on each call, so "2_FOR_1" gives
   * TWO_FOR_ONE and an unrecognised value gives UNKNOWN.
   */
  public DiscountType getDiscountTypeEnum() {
    return DiscountType.fromValue(discountType);
  }

  public int getDiscountValue() {
    return discountValue;
  }

  public String getDisplayFrom() {
    return displayFrom;
  }

  public String getDisplayTo() {
    return displayTo;
  }

  public Date getExpireAt() {
    return expireAt;
  }

  public String getHeadline() {
    return headline;
  }

  /**
   * May return null when the reply has no images; unlike getCatalogIndexItems, there is no
   * empty-list fallback.
   */
  public List<PromotionImage> getImages() {
    return images;
  }

  public String getItemScope() {
    return itemScope;
  }

  public Date getLastingAt() {
    return lastingAt;
  }

  public Integer getLastingTime() {
    return lastingTime;
  }

  public Integer getMaxBasketValue() {
    return maxBasketValue;
  }

  public Integer getMinBasketValue() {
    return minBasketValue;
  }

  public String getName() {
    return name;
  }

  public HashMap<String, Object> getParams() {
    return params;
  }

  public int getPossibleRedeems() {
    return possibleRedeems;
  }

  public long getPrice() {
    return price;
  }
}
