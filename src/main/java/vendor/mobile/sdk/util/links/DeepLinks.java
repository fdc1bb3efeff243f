package vendor.mobile.sdk.util.links;

import android.net.Uri;

/**
 * Helpers for the links the SDK opens and the URLs it calls.
 */
public final class DeepLinks {

    public static String getHost(String url) {
        return Uri.parse(url).getHost();
    }
}
