/*
 * Supplies the fixed name and version strings that identify the player.
 */
package app.player.exo

import app.device.PlayerInfo

class ExoPlayerInfo : PlayerInfo {
    override val playerName: String
        get() = "ExoPlayer"
    override val playerVersion: String
        get() = "3.12.1"
}
