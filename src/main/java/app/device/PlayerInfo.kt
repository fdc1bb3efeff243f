/*
 * Describes a media player by its name and version string.
 */
package app.device

interface PlayerInfo {
    val playerName: String
    val playerVersion: String
}
