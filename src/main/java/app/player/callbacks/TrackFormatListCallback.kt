/*
 * Functional callback that receives a list of TrackFormat entries at once.
 */
package app.player.callbacks

import app.player.core.playback.tracks.TrackFormat

fun interface TrackFormatListCallback {
    fun accept(t: List<TrackFormat>)
}
