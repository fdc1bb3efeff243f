/*
 * Holds a push banner payload that is parsed from JSON with Gson and passed between components as
 * a Parcelable. fromJson parses and then validates, and it returns null on any failure. toPageItem
 * turns the page data into a PageItem through the inherited createPage, and it returns null when
 * validation fails. The parcel constructor and writeToParcel must use the same field order:
 * campaign, trigger, notification, autoDisappear, page.
 */
package com.ixlera.sdk.injector.net.model.push.banner;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlera.sdk.injector.net.model.inject.page.NetGenericPageData;
import com.ixlera.sdk.injector.net.model.inject.page.PageItem;

import app.message.error.ValidationException;
import app.message.model.CampaignInfo;
import app.message.model.option.ImageLayout;
import app.config2.PollingConfig;
import app.push.PushContent;
import g.t.a.m.page.factory.PageFactory;

public class TemplateBanner extends PageFactory implements Parcelable {

    @SerializedName(value = "campaign")
    public CampaignInfo campaign;
    @SerializedName(value = "trigger")
    public String trigger;
    @SerializedName(value = "notification")
    public PushContent notification;
    @SerializedName(value = "auto_disappear")
    public PollingConfig autoDisappear;
    @SerializedName(value = "page")
    public NetGenericPageData page;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later field and breaks unparceling.
     */
    public TemplateBanner(Parcel in) {
        campaign = (CampaignInfo) in.readSerializable();
        trigger = in.readString();
        notification = (PushContent) in.readSerializable();
        autoDisappear = (PollingConfig) in.readSerializable();
        page = in.readParcelable(NetGenericPageData.class.getClassLoader());
    }

    public PollingConfig getAutoDisappear() {
        return autoDisappear;
    }

    public CampaignInfo getCampaign() {
        return campaign;
    }

    /**
     * A ValidationException from createPage becomes null, so callers such as BannerActivity must
     * check for null rather than catch.
     */
    public PageItem toPageItem() {
        try {
            return createPage(page);
        } catch (ValidationException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getTrigger() {
        return trigger;
    }

    /**
     * Only a page whose type is UNKNOWN is rejected; a null page passes validation.
     */
    public void validate() throws ValidationException {
        if (page != null && page.getPageType() == ImageLayout.UNKNOWN) throw ValidationException.invalid(ImageLayout.UNKNOWN.getValue());
    }

    public static TemplateBanner fromJson(String json, Gson gson) {
        TemplateBanner result = null;
        // Any exception yields null, including a parse failure or a null Gson result that makes
        // validate throw.
        try {
            result = gson.fromJson(json, TemplateBanner.class);
            result.validate();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    public static final Creator<TemplateBanner> CREATOR = new Creator<TemplateBanner>() {
        @Override
        public TemplateBanner createFromParcel(Parcel in) {
            return new TemplateBanner(in);
        }

        @Override
        public TemplateBanner[] newArray(int size) {
            return new TemplateBanner[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(campaign);
        dest.writeString(trigger);
        dest.writeSerializable(notification);
        dest.writeSerializable(autoDisappear);
        dest.writeParcelable(page, flags);
    }
}
