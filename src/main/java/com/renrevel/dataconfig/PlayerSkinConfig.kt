package com.renrevel.dataconfig

/**
 * The player's colours from the JS skin; a null colour keeps the view's own.
 */
data class PlayerSkinConfig(
    val playerBackgroundColor: Int?,
    val playerColor: Int?,
    val playerTitleColor: Int?,
    val playerSubtitleColor: Int?,
    val playerInactiveColor: Int?,
    val playerBrandPrimaryColor: Int?,
    val playerProgressColor: Int?,
    val playerProgressBufferedColor: Int?,
    val playerProgressCurrentColor: Int?,
    val playerSettingsColor: Int?,
    val playerSettingsActiveColor: Int?
)
