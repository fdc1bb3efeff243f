/*
 * Builds an image page with header and description text, from network data or from a Parcel. The
 * data constructor hands the base fields and the image to ImageBasePage, stores both text styles
 * and then validates base, image and text in that order. create first rejects data of another page
 * type, and the Parcel constructor restores the fields without validation.
 */
package com.ixlera.sdk.injector.net.model.inject.page.pages;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlera.sdk.injector.net.model.inject.page.NetGenericPageData;

import app.message.error.ValidationException;
import app.message.model.element.TextStyle;
import app.message.model.option.ImageLayout;

public class ImageTextAtopPage extends ImageBasePage {

    /**
     * Passed to ImageBasePage as the layout and compared with incoming data in create.
     */
    public static final ImageLayout pageType = ImageLayout.IMAGE_TEXT_ATOP;

    public final TextStyle header;

    public final TextStyle description;

    public ImageTextAtopPage(NetGenericPageData data) throws ValidationException {
        super(pageType, data.getIndex(), data.getAction(), data.getBackground(), data.getButton(),
                data.getCloseButton(), data.getImage());
        this.header = data.getHeader();
        this.description = data.getDescription();

        // Called last because the override reads header and description, which are unset before
        // this point.
        validate();
    }

    public static ImageTextAtopPage create(NetGenericPageData data) throws ValidationException {
        // For example, data typed IMAGE_TEXT_BELOW is rejected here, and the exception carries the
        // expected value.
        if (!pageType.equals(data.getPageType())) {
            throw ValidationException.unexpectedType(pageType.getValue(), data.getPageType());
        }

        return new ImageTextAtopPage(data);
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        header.validate();
        description.validate();
    }

    public TextStyle getDescription() {
        return description;
    }

    public TextStyle getHeader() {
        return header;
    }

    /**
     * Order is base fields, image, header, description. The Parcel constructor reads them in
     * that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(this.header);
        dest.writeSerializable(this.description);
    }

    public static final Parcelable.Creator<ImageTextAtopPage> CREATOR = new Parcelable.Creator<ImageTextAtopPage>() {
        @Override
        public ImageTextAtopPage createFromParcel(Parcel source) {
            return new ImageTextAtopPage(source);
        }

        @Override
        public ImageTextAtopPage[] newArray(int size) {
            return new ImageTextAtopPage[size];
        }
    };

    /**
     * ImageBasePage consumes the base fields and the image, so header and description are the next
     * two values.
     */
    public ImageTextAtopPage(Parcel in) {
        super(in);
        this.header = (TextStyle) in.readSerializable();
        this.description = (TextStyle) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
