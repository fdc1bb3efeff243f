/*
 * Builds a StripeConfig from the nested stripe map, or returns null when that map is absent.
 */
package app.config

import app.playback.media.readIntOrNull
import com.facebook.react.bridge.ReadableMap
import com.renrevel.dataconfig.StripeConfig

object StripeConfigMapper {

    /**
     * A missing number falls back to 0, so height, width, interval and count are never null.
     */
    private fun parseHeight(config: ReadableMap): Int = config.readIntOrNull("height") ?: 0

    private fun parseWidth(config: ReadableMap): Int = config.readIntOrNull("width") ?: 0

    private fun parseInterval(config: ReadableMap): Int = config.readIntOrNull("interval") ?: 0

    private fun parseCount(config: ReadableMap): Int = config.readIntOrNull("count") ?: 0

    /**
     * url is empty text when the key is absent or its value is null.
     */
    private fun parseUrl(config: ReadableMap) = if (config.hasKey("url")) {
        config.getString("url") ?: ""
    } else ""

    private fun getStripeMap(config: ReadableMap): ReadableMap? = config.getMap("stripe")

    internal fun toStripeConfig(config: ReadableMap): StripeConfig? =
        getStripeMap(config)?.let { data ->
            StripeConfig(
                stripeHeight = parseHeight(data),
                stripeWidth = parseWidth(data),
                interval = parseInterval(data),
                count = parseCount(data),
                url = parseUrl(data)
            )
        }
}
