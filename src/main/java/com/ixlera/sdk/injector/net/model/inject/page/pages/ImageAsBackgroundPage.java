/*
 * Builds a page whose only content beyond the BasePage fields is the image held by ImageBasePage,
 * from network data or from a Parcel. It adds no fields of its own, so its validation and
 * parceling are those of ImageBasePage; the data path validates and the Parcel path does not.
 */
package com.ixlera.sdk.injector.net.model.inject.page.pages;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlera.sdk.injector.net.model.inject.page.NetGenericPageData;

import app.message.error.ValidationException;
import app.message.model.option.ImageLayout;

public class ImageAsBackgroundPage extends ImageBasePage {

    public static final ImageLayout pageType = ImageLayout.IMAGE_AS_BACKGROUND;

    public ImageAsBackgroundPage(NetGenericPageData data) throws ValidationException {
        super(pageType, data.getIndex(), data.getAction(), data.getBackground(), data.getButton(),
                data.getCloseButton(), data.getImage());

        // Checks the base fields and the image; a failure ends construction with
        // ValidationException.
        validate();
    }

    public static ImageAsBackgroundPage create(NetGenericPageData data)
            throws ValidationException {
        // Rejects data of any other page type before the constructor runs.
        if (!pageType.equals(data.getPageType())) {
            throw ValidationException.unexpectedType(pageType.getValue(), data.getPageType());
        }

        return new ImageAsBackgroundPage(data);
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<ImageAsBackgroundPage> CREATOR = new Parcelable.Creator<ImageAsBackgroundPage>() {
        @Override
        public ImageAsBackgroundPage createFromParcel(Parcel source) {
            return new ImageAsBackgroundPage(source);
        }

        @Override
        public ImageAsBackgroundPage[] newArray(int size) {
            return new ImageAsBackgroundPage[size];
        }
    };

    public ImageAsBackgroundPage(Parcel in) {
        // ImageBasePage reads the base fields and then the image, in the order its writeToParcel
        // writes them.
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
