/*
 * Gives the context's primary locale: the first entry of the locale list from Android N on, and
 * the deprecated single locale before that.
 */
package app.playback.media

import android.content.Context
import android.os.Build
import java.util.Locale

fun Context.currentLocale(): Locale =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        resources.configuration.locales[0]
    } else {
        @Suppress("DEPRECATION")
        resources.configuration.locale
    }
