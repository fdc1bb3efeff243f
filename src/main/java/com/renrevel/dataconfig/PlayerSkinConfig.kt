/*
 * Renames the skin's player fields to the names the player views read, copying each nullable
 * argument unchanged.
 */
package com.renrevel.dataconfig

/**
 * The player's colours from the JS skin, each kept under the part of the player it colours; a null
 * colour keeps the view's own.
 */
class PlayerSkinConfig(
    playerBackgroundColor: Int?,
    playerColor: Int?,
    playerTitleColor: Int?,
    playerSubtitleColor: Int?,
    playerInactiveColor: Int?,
    playerBrandPrimaryColor: Int?,
    playerProgressColor: Int?,
    playerProgressBufferedColor: Int?,
    playerProgressCurrentColor: Int?,
    playerSettingsColor: Int?,
    playerSettingsActiveColor: Int?
) {
    val backgroundColor = playerBackgroundColor
    val primaryColor = playerColor
    val titleColor = playerTitleColor
    val subtitleColor = playerSubtitleColor
    /**
     * Buffering and active elements share the brand primary colour, so one skin value sets both.
     */
    val bufferingColor = playerBrandPrimaryColor
    val activeColor = playerBrandPrimaryColor
    /**
     * The seek bar's unplayed, buffered and played parts take the progress, buffered and current
     * colours.
     */
    val seekBarUnplayedColor = playerProgressColor
    val seekBarBufferedColor = playerProgressBufferedColor
    val seekBarPlayedColor = playerProgressCurrentColor
    val settingsHeaderColor = playerSettingsColor
    val settingsColor = playerSettingsActiveColor
}
