/*
 * Turns a bridge map that describes a live programme into a LiveProgrammeConfig, reading since,
 * duration and title.
 */
package app.config

import app.playback.media.readIntOrDefault
import app.playback.media.readLongOrNull
import com.facebook.react.bridge.ReadableMap
import com.renrevel.dataconfig.LiveProgrammeConfig

object LiveProgrammeConfigMapper {

    private fun parseSince(config: ReadableMap): Long? = config.readLongOrNull("since")

    private fun parseDuration(config: ReadableMap): Int = config.readIntOrDefault("duration")

    /**
     * A null title becomes an empty string, so the config's title is never null.
     */
    private fun parseTitle(config: ReadableMap): String = config.getString("title") ?: ""

    internal fun toLiveProgrammeConfig(config: ReadableMap): LiveProgrammeConfig = LiveProgrammeConfig(
        title = parseTitle(config),
        durationSec = parseDuration(config),
        liveStartTimeMillisSinceEpoch = parseSince(config)
    )
}
