/*
 * Builds a page with header and description text over a background, from network page data or from
 * a Parcel. The data constructor hands the shared fields to BasePage, stores both text styles and
 * then validates the page, and create adds a page type check before that. The Parcel path restores
 * the same fields in write order and does not validate.
 */
package com.ixlera.sdk.injector.net.model.inject.page.pages;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlera.sdk.injector.net.model.inject.page.BasePage;
import com.ixlera.sdk.injector.net.model.inject.page.NetGenericPageData;

import app.message.error.ValidationException;
import app.message.model.element.TextStyle;
import app.message.model.option.ImageLayout;

public class ColorAsBackgroundPage extends BasePage {

    /**
     * Serves both as the layout given to BasePage and as the type that create requires of incoming
     * data.
     */
    public static final ImageLayout pageType = ImageLayout.COLOR_AS_BACKGROUND;

    public final TextStyle header;

    public final TextStyle description;

    public ColorAsBackgroundPage(NetGenericPageData data)
            throws ValidationException {
        super(pageType, data.getIndex(), data.getAction(), data.getBackground(), data.getButton(),
                data.getCloseButton());
        this.header = data.getHeader();
        this.description = data.getDescription();

        // Runs after header and description are set, because the override below reads them; a
        // failure ends construction with ValidationException.
        validate();
    }

    public static ColorAsBackgroundPage create(NetGenericPageData data) throws ValidationException {
        // For example, data whose page type is IMAGE_TEXT_BELOW throws here with the expected
        // value, before the constructor runs.
        if (!pageType.equals(data.getPageType())) {
            throw ValidationException.unexpectedType(pageType.getValue(), data.getPageType());
        }

        return new ColorAsBackgroundPage(data);
    }

    @Override
    public void validate() throws ValidationException {
        // Base checks come first, so a base failure is reported before either text style is
        // checked.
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
     * Order must match the Parcel constructor: base fields, then header, then description.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(this.header);
        dest.writeSerializable(this.description);
    }

    public static final Parcelable.Creator<ColorAsBackgroundPage> CREATOR = new Parcelable.Creator<ColorAsBackgroundPage>() {
        @Override
        public ColorAsBackgroundPage createFromParcel(Parcel source) {
            return new ColorAsBackgroundPage(source);
        }

        @Override
        public ColorAsBackgroundPage[] newArray(int size) {
            return new ColorAsBackgroundPage[size];
        }
    };

    /**
     * BasePage reads its fields first, then header and description follow in the order
     * writeToParcel wrote them.
     */
    public ColorAsBackgroundPage(Parcel in) {
        super(in);
        this.header = (TextStyle) in.readSerializable();
        this.description = (TextStyle) in.readSerializable();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }
}
