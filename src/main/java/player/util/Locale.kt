/*
 * Returns the context's primary locale, reading the first entry of the locale list on API 24 and
 * later and the single configuration locale on older versions.
 */
package player.util

import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * Get current locale
 *
 * Example:
 *
 * ```
 * val currentLocale = context.getCurrentLocale()
 * ```
 */
fun Context.getCurrentLocale(): Locale {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        this.resources.configuration.locales[0]
    } else {
        this.resources.configuration.locale
    }
}
