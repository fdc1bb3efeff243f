/*
 * Carries one page of a message as received from the server, with Gson filling the public fields
 * from the JSON keys given in SerializedName. The layout arrives as a raw string and becomes an
 * ImageLayout only when getPageType is called. The object can also pass between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor handle the fields in matching order,
 * and CREATOR builds instances from parcels.
 */
package com.ixlera.sdk.injector.net.model.inject.page;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.message.model.Action;
import app.message.model.element.AlignmentSettings;
import app.message.model.element.BackgroundStyle;
import app.message.model.element.ButtonStyle;
import app.message.model.element.TextStyle;
import app.message.model.element.UrlElement;
import app.message.model.option.ImageLayout;

public class NetGenericPageData implements Parcelable {

    /**
     * Android calls CREATOR to rebuild instances and arrays from a parcel, and it delegates to the
     * Parcel constructor.
     */
    public static final Creator<NetGenericPageData> CREATOR = new Creator<NetGenericPageData>() {
        @Override
        public NetGenericPageData createFromParcel(Parcel source) {
            return new NetGenericPageData(source);
        }

        @Override
        public NetGenericPageData[] newArray(int size) {
            return new NetGenericPageData[size];
        }
    };

    @SerializedName("index")
    public int index;

    /**
     * Raw layout name from the JSON, converted only by getPageType.
     */
    @SerializedName("type")
    public String type;

    @SerializedName("image")
    public UrlElement image;

    @SerializedName("header")
    public TextStyle header;

    @SerializedName("description")
    public TextStyle description;

    @SerializedName("background")
    public BackgroundStyle background;

    @SerializedName("button")
    public ButtonStyle button;

    @SerializedName("close_button")
    public AlignmentSettings closeButton;

    @SerializedName("action")
    public Action action;

    public Action getAction() {
        return action;
    }

    public BackgroundStyle getBackground() {
        return background;
    }

    public ButtonStyle getButton() {
        return button;
    }

    public AlignmentSettings getCloseButton() {
        return closeButton;
    }

    public TextStyle getDescription() {
        return description;
    }

    public TextStyle getHeader() {
        return header;
    }

    public UrlElement getImage() {
        return image;
    }

    public int getIndex() {
        return index;
    }

    public String getType() {
        return type;
    }

    /**
     * Converts on every call through ImageLayout.fromValue. The string, not the enum, is what gets
     * parcelled.
     */
    public ImageLayout getPageType() {
        return ImageLayout.fromValue(this.type);
    }

    /**
     * Field order here must match writeToParcel, and every style object travels as a Serializable.
     */
    public NetGenericPageData(Parcel source) {
        index = source.readInt();
        type = source.readString();
        image = (UrlElement) source.readSerializable();
        header = (TextStyle) source.readSerializable();
        description = (TextStyle) source.readSerializable();
        background = (BackgroundStyle) source.readSerializable();
        button = (ButtonStyle) source.readSerializable();
        closeButton = (AlignmentSettings) source.readSerializable();
        action = (Action) source.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor: index, type, image, header, description,
        // background, button, close button, action.
        dest.writeInt(index);
        dest.writeString(type);
        dest.writeSerializable(image);
        dest.writeSerializable(header);
        dest.writeSerializable(description);
        dest.writeSerializable(background);
        dest.writeSerializable(button);
        dest.writeSerializable(closeButton);
        dest.writeSerializable(action);
    }
}
