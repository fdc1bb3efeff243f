package com.ixlera.sdk.injector.net.model.inject.walkthrough;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ixlera.sdk.injector.net.model.inject.page.NetGenericPageData;
import com.ixlera.sdk.injector.net.model.inject.page.PageItem;

import app.message.error.ValidationException;
import app.message.model.CampaignInfo;
import g.t.a.m.page.factory.PageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Walkthrough data filled by Gson from the JSON names below and passed around as a Parcelable.
 */
public class WalkthroughResponse extends PageFactory implements Parcelable {

    /**
     * Walkthrough campaign id
     */
    @SerializedName("id")
    public String walkthroughId;

    /**
     * Requested walkthrough pages
     */
    @SerializedName("pages")
    public List<NetGenericPageData> pages;

    /**
     * Enables or disables loop for the walkthrough
     */
    @SerializedName("is_loop_enabled")
    public boolean loopEnabled;

    /**
     * Shows or hides indicators for the walkthrough
     */
    @SerializedName("are_indicators_visible")
    public boolean indicatorsVisible;

    /**
     * Walkthrough campaign information
     */
    @SerializedName("campaign")
    public CampaignInfo campaign;

    /**
     * Transient, so Gson neither fills nor writes it, and it is not parceled. getPageItems
     * rebuilds it after a restore.
     */
    public transient ArrayList<PageItem> pageItems;

    /**
     * Restores the walkthrough object from a parcel
     */
    public WalkthroughResponse(Parcel in) {
        walkthroughId = in.readString();
        pages = in.createTypedArrayList(NetGenericPageData.CREATOR);
        // Each boolean travels as one byte, 1 for true and 0 for false.
        loopEnabled = in.readByte() != 0;
        indicatorsVisible = in.readByte() != 0;
        campaign = (CampaignInfo) in.readSerializable();
    }

    public static final Creator<WalkthroughResponse> CREATOR = new Creator<WalkthroughResponse>() {
        @Override
        public WalkthroughResponse createFromParcel(Parcel in) {
            return new WalkthroughResponse(in);
        }

        @Override
        public WalkthroughResponse[] newArray(int size) {
            return new WalkthroughResponse[size];
        }
    };

    /**
     * Returns whether indicators are visible or not
     *
     * @return true if indicators are visible, false otherwise
     */
    public boolean isIndicatorsVisible() {
        return indicatorsVisible;
    }

    public CampaignInfo getCampaign() {
        return campaign;
    }

    /**
     * Returns walkthrough assigned identifier
     *
     * @return string containing walkthrough identifier
     */
    public String getWalkthroughId() {
        return walkthroughId;
    }

    /**
     * Used internally to parse elements; the result is created once and cached
     *
     * @return returns list of created page items
     */
    public List<PageItem> getPageItems() {
        // Built once. Later changes to pages are not reflected in the cached list.
        if (pageItems != null) {
            return pageItems;
        }

        pageItems = new ArrayList<>();

        // Items keep the order of their source pages.
        for (NetGenericPageData pageData : pages) {
            try {
                PageItem item = createPage(pageData);
                // PageFactory gives null for a page type it does not know: that page is skipped
                if (item != null) pageItems.add(item);
            } catch (ValidationException exception) {
                exception.printStackTrace();
            }
        }
        return pageItems;
    }

    /**
     * Returns true if walkthrough will loop infinitely
     *
     * @return true if enabled
     */
    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(walkthroughId);
        dest.writeTypedList(pages);
        dest.writeByte((byte) (loopEnabled ? 1 : 0));
        dest.writeByte((byte) (indicatorsVisible ? 1 : 0));
        dest.writeSerializable(campaign);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
