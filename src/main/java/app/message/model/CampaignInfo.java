/*
 * Campaign identity parsed from JSON and turned into tracking event parameters. toBuilder seeds a
 * builder with the four fields, and the two to* methods either build it directly or first add a
 * slide index.
 */
package app.message.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import tracking.EventParams;

public class CampaignInfo implements Serializable
{

    private static final long serialVersionUID = -2186647397569767379L;
    @SerializedName("hash_id")
    private String hashId;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;
    /**
     * Left at 0 when absent from the JSON.
     */
    @SerializedName("variant_id")
    private int variantId;

    /**
     * Returns a new builder on each call, so a slide index added by one caller does not carry over
     * to another. Keys are id, variantId, campaignType and campaignTitle.
     */
    public final EventParams.Builder toBuilder() {
        return new EventParams.Builder()
                .putString("id", hashId)
                .putInt("variantId", variantId)
                .putString("campaignType", type)
                .putString("campaignTitle", title);
    }

    public EventParams toCampaign()
    {
        return toBuilder().build();
    }

    public EventParams toCampaignAtSlide(final int slideIndex)
    {
        return toBuilder().putInt("slideIndex", slideIndex).build();
    }

    public String getHashId() {
        return hashId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getVariantId() {
        return variantId;
    }

}
