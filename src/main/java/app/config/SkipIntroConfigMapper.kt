/*
 * Builds a SkipIntroConfig from the nested intro map, or returns null when there is no intro map.
 */
package app.config

import app.playback.media.readIntOrNull
import com.facebook.react.bridge.ReadableMap
import com.renrevel.dataconfig.SkipIntroConfig

object SkipIntroConfigMapper {

    private fun parseStartTime(config: ReadableMap): Int? = config.readIntOrNull("startTime")

    private fun parseEndTime(config: ReadableMap): Int? = config.readIntOrNull("endTime")

    private fun parseDuration(config: ReadableMap): Int? = config.readIntOrNull("duration")

    private fun getIntroMap(config: ReadableMap): ReadableMap? = config.getMap("intro")

    /**
     * startTime, endTime and duration are read separately from the nested map, and each may be
     * null; nothing checks them against one another.
     */
    internal fun toSkipIntroConfig(config: ReadableMap): SkipIntroConfig? =
        getIntroMap(config)?.let { data ->
            SkipIntroConfig(
                startTime = parseStartTime(data),
                endTime = parseEndTime(data),
                duration = parseDuration(data)
            )
        }
}
