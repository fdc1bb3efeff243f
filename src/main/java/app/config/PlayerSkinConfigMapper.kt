/*
 * Maps a React Native bridge map of dollar-prefixed color keys into a PlayerSkinConfig. Each
 * private parser reads one key through readColor. toPlayerSkinConfig calls all of them on the same
 * map, so each color key sets only its own field, and a null result leaves just that field null.
 */
package app.config

import app.playback.media.readColor
import com.facebook.react.bridge.ReadableMap
import com.renrevel.dataconfig.PlayerSkinConfig

object PlayerSkinConfigMapper {

    /**
     * The backslash keeps the dollar sign as literal key text instead of starting a Kotlin string
     * template.
     */
    private fun parseColorBrandPrimary(config: ReadableMap): Int? =
        config.readColor("\$colorBrandPrimary")

    private fun parsePlayerBackgroundColor(config: ReadableMap): Int? =
        config.readColor("\$playerBackgroundColor")

    private fun parsePlayerColor(config: ReadableMap): Int? =
        config.readColor("\$playerColor")

    private fun parsePlayerSubtitleColor(config: ReadableMap): Int? =
        config.readColor("\$playerSubtitleColor")

    private fun parsePlayerTitleColor(config: ReadableMap): Int? =
        config.readColor("\$playerTitleColor")

    private fun parsePlayerProgressColor(config: ReadableMap): Int? =
        config.readColor("\$playerProgressColor")

    private fun parsePlayerInactiveColor(config: ReadableMap): Int? =
        config.readColor("\$playerInactiveColor")

    private fun parsePlayerProgressColorBuffered(config: ReadableMap): Int? =
        config.readColor("\$playerProgressColorBuffered")

    private fun parsePlayerProgressColorCurrent(config: ReadableMap): Int? =
        config.readColor("\$playerProgressColorCurrent")

    private fun parsePlayerSettingsColor(config: ReadableMap): Int? =
        config.readColor("\$playerSettingsColor")

    private fun parsePlayerSettingsActiveColor(config: ReadableMap): Int? =
        config.readColor("\$playerSettingsActiveColor")

    /**
     * Key and field names differ in places: $colorBrandPrimary fills playerBrandPrimaryColor, and
     * $playerProgressColorBuffered and $playerProgressColorCurrent fill
     * playerProgressBufferedColor and playerProgressCurrentColor.
     */
    internal fun toPlayerSkinConfig(config: ReadableMap) =
        PlayerSkinConfig(
            playerBackgroundColor = parsePlayerBackgroundColor(config),
            playerColor = parsePlayerColor(config),
            playerTitleColor = parsePlayerTitleColor(config),
            playerSubtitleColor = parsePlayerSubtitleColor(config),
            playerInactiveColor = parsePlayerInactiveColor(config),
            playerBrandPrimaryColor = parseColorBrandPrimary(config),
            playerProgressColor = parsePlayerProgressColor(config),
            playerProgressBufferedColor = parsePlayerProgressColorBuffered(config),
            playerProgressCurrentColor = parsePlayerProgressColorCurrent(config),
            playerSettingsColor = parsePlayerSettingsColor(config),
            playerSettingsActiveColor = parsePlayerSettingsActiveColor(config)
        )
}
