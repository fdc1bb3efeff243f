/*
 * Rebuilds the Uri with the listed query keys removed, keeping the other parameters in their
 * original order.
 */
package player.util

import android.net.Uri

fun Uri.withoutQueryParams(vararg keys: String): Uri {
    val newUri = buildUpon().clearQuery()
    // Each name appears once here and getQueryParameter returns its first value, so a repeated key
    // keeps only that value: ?a=1&a=2&b becomes ?a=1&b= when nothing is removed.
    for (key in queryParameterNames) {
        if (keys.contains(key).not()) {
            val param = getQueryParameter(key)
            if (param.isNullOrEmpty()) {
                newUri.appendQueryParameter(key, "")
            } else {
                newUri.appendQueryParameter(key, param)
            }
        }
    }
    return newUri.build()
}
