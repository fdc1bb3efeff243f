/*
 * Builds a NextEpisodeConfig from the nested nextEpisodeData map, or returns null when that map is
 * absent.
 */
package app.config

import app.playback.media.readIntOrNull
import com.facebook.react.bridge.ReadableMap
import com.renrevel.dataconfig.NextEpisodeConfig

object NextEpisodeConfigMapper {

    private fun parseAutomaticAcceptanceOffset(config: ReadableMap): Int? =
        config.readIntOrNull("automaticAcceptanceOffset")

    private fun parseCreditsTime(config: ReadableMap): Int? = config.readIntOrNull("creditsTime")

    private fun getNextEpisodeData(config: ReadableMap): ReadableMap? =
        config.getMap("nextEpisodeData")

    /**
     * Both numbers are read from the nested map, not the outer one, and either may be null on its
     * own.
     */
    internal fun toNextEpisodeConfig(config: ReadableMap): NextEpisodeConfig? =
        getNextEpisodeData(config)?.let { data ->
            NextEpisodeConfig(
                automaticAcceptanceOffset = parseAutomaticAcceptanceOffset(data),
                creditsTime = parseCreditsTime(data)
            )
        }
}
