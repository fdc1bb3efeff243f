/*
 * Wraps a BasePage subclass so it can be parcelled without the reader knowing its concrete type.
 * writeToParcel records the page's class name before the page itself. The Parcel constructor uses
 * that name to find a class loader for readParcelable.
 */
package com.ixlera.sdk.injector.net.model.inject.page;

import android.os.Parcel;
import android.os.Parcelable;

public class PageItem<T extends BasePage> implements Parcelable {

    public T page;

    public PageItem(T basePage) {
        page = basePage;
    }

    public T getPage() {
        return page;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(page.getClass().getName());
        dest.writeParcelable(page, 0);
    }

    public PageItem(Parcel in) {
        String className = in.readString();
        try {
            // If the named class cannot be loaded, the error is only printed and page stays null.
            page = in.readParcelable(Class.forName(className).getClassLoader());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<PageItem> CREATOR = new Parcelable.Creator<PageItem>() {
        @Override
        public PageItem createFromParcel(Parcel source) {
            return new PageItem(source);
        }

        @Override
        public PageItem[] newArray(int size) {
            return new PageItem[size];
        }
    };
}
