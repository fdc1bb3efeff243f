/*
 * Adds an image element to BasePage for pages that show one. Subclasses pass the image through
 * this constructor, and the validate and Parcel methods extend the base ones with the image.
 * Subclass text fields therefore come after the image in the parcel.
 */
package com.ixlera.sdk.injector.net.model.inject.page.pages;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlera.sdk.injector.net.model.inject.page.BasePage;

import app.message.error.ValidationException;
import app.message.model.Action;
import app.message.model.element.AlignmentSettings;
import app.message.model.element.BackgroundStyle;
import app.message.model.element.ButtonStyle;
import app.message.model.element.UrlElement;
import app.message.model.option.ImageLayout;

public abstract class ImageBasePage extends BasePage {

    public final UrlElement image;

    /**
     * Does not validate; each concrete subclass calls validate once its own fields are set.
     */
    public ImageBasePage(ImageLayout pageType, int index, Action action,
            BackgroundStyle backgroundStyle, ButtonStyle buttonStyle,
            AlignmentSettings closeButtonSettings, UrlElement image) {
        super(pageType, index, action, backgroundStyle, buttonStyle, closeButtonSettings);
        this.image = image;
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        // The image is checked only after the base fields pass, since the base call comes first.
        image.validate();
    }

    public UrlElement getImage() {
        return image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written right after the base fields; the Parcel constructor reads it at the same
        // position, and subclasses append their fields after it.
        dest.writeSerializable(this.image);
    }

    public static final Parcelable.Creator<ImageTextBelowPage> CREATOR = new Parcelable.Creator<ImageTextBelowPage>() {
        @Override
        public ImageTextBelowPage createFromParcel(Parcel source) {
            return new ImageTextBelowPage(source);
        }

        @Override
        public ImageTextBelowPage[] newArray(int size) {
            return new ImageTextBelowPage[size];
        }
    };

    public ImageBasePage(Parcel in) {
        super(in);
        this.image = (UrlElement) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
