/*
 * Holds the settings shared by the pages of a message: layout type, background, button, close
 * button, action and page position. createFragment picks a fragment factory by the concrete
 * subclass, and validate checks the nested elements. The Parcel constructor reads fields in the
 * same order writeToParcel writes them, so the two must change together.
 */
package com.ixlera.sdk.injector.net.model.inject.page;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.ixlera.sdk.injector.net.model.inject.page.pages.ColorAsBackgroundPage;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageAsBackgroundPage;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageTextAtopPage;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageTextBelowPage;

import app.message.model.Action;
import app.message.model.element.AlignmentSettings;
import app.message.model.element.BackgroundStyle;
import app.message.model.element.ButtonStyle;
import app.message.model.option.ImageLayout;
import app.message.error.ValidationException;
import app.page.fragment.ColorAsBackgroundFragment;
import app.page.fragment.ImageAsBackgroundFragment;
import app.page.fragment.ImageTextAtopFragment;
import app.page.fragment.ImageTextBelowFragment;

public abstract class BasePage implements Parcelable {

    /**
     * All fields are final and set only by the two constructors.
     */
    public final ImageLayout type;
    public final BackgroundStyle background;
    public final AlignmentSettings closeButton;
    public final ButtonStyle button;
    public final Action action;
    public final int pageIndex;

    public BasePage(ImageLayout imageLayout, int pageIndex, Action action, BackgroundStyle background, ButtonStyle button, AlignmentSettings closeButton) {
        this.type = imageLayout;
        this.pageIndex = pageIndex;
        this.action = action;
        this.closeButton = closeButton;
        this.background = background;
        this.button = button;
    }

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

    /**
     * The fragment is chosen by concrete subclass, and a subclass not listed here gets null.
     */
    public Fragment createFragment() {
        if (this instanceof ImageAsBackgroundPage) {
            return ImageAsBackgroundFragment.newInstance((ImageAsBackgroundPage) this);
        } else if (this instanceof ImageTextAtopPage) {
            return ImageTextAtopFragment.newInstance((ImageTextAtopPage) this);
        } else if (this instanceof ColorAsBackgroundPage) {
            return ColorAsBackgroundFragment.newInstance((ColorAsBackgroundPage) this);
        } else if (this instanceof ImageTextBelowPage){
            return ImageTextBelowFragment.newInstance((ImageTextBelowPage) this);
        }
        return null;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Throws if action, background or button fails validation, and null fields throw
     * NullPointerException. closeButton is not validated; useDefaultAlignment is called on it
     * instead.
     */
    public void validate() throws ValidationException {
        this.action.validate();
        this.background.validate();
        this.button.validate();
        this.closeButton.useDefaultAlignment();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor: index, action, background, type,
        // button, then close button.
        dest.writeInt(this.pageIndex);
        dest.writeSerializable(this.action);
        dest.writeSerializable(this.background);
        // The layout is stored as its enum ordinal, with -1 for null. Reading maps it back through
        // values(), so ordinal 2 restores the third declared constant.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeSerializable(this.button);
        dest.writeSerializable(this.closeButton);
    }

    /**
     * Reads in exactly the order writeToParcel writes, turning a -1 type back into null.
     */
    public BasePage(Parcel in) {
        this.pageIndex = in.readInt();
        this.action = (Action) in.readSerializable();
        this.background = (BackgroundStyle) in.readSerializable();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : ImageLayout.values()[tmpType];
        this.button = (ButtonStyle) in.readSerializable();
        this.closeButton = (AlignmentSettings) in.readSerializable();
    }

}
