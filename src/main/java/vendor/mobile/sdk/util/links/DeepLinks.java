/*
 * Builds ACTION_VIEW intents from strings, and the open methods start them on the given context;
 * any string that Uri.parse accepts is passed on as it is.
 */
package vendor.mobile.sdk.util.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.sdk.AppSdk;

/**
 * Helpers for the links the SDK opens and the URLs it calls. The intents carry
 * FLAG_ACTIVITY_NEW_TASK, as receivers and the application context start them.
 */
public final class DeepLinks {

    public static String getHost(String url) {
        // A string with no scheme and no "//" authority parses as a relative reference, so the
        // host is null.
        return Uri.parse(url).getHost();
    }

    /** A link into this app: the view intent is kept to the app's own package. */
    public static Intent createDeepLinkIntent(String deepLink) {
        // With the package set, only this app's activities can resolve the intent; if none
        // matches, startActivity throws ActivityNotFoundException.
        return createUrlIntent(deepLink).setPackage(AppSdk.getContext().getPackageName());
    }

    /** A web address, for whichever app views it. */
    public static Intent createUrlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(createUrlIntent(url));
    }

    public static void handleDeepLink(Context context, String deepLink) {
        context.startActivity(createDeepLinkIntent(deepLink));
    }
}
