/*
 * Returns resource ids for the notification small icon and its colour, not the resources
 * themselves.
 */
package app.sdk.utils;

import lib.engage.sdk.R;

/**
 * The SDK's resources that its push notifications show: the small icon and its colour.
 */
public final class ResourceHelper {

    public static int getSmallIcon() {
        return R.drawable.ixlera_notification_icon;
    }

    public static int getSmallIconColor() {
        return R.color.ixlera_notification_color;
    }
}
