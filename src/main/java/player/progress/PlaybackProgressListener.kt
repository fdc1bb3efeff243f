package player.progress

import player.Tracks

/**
 * Receives the player's [Tracks] at each tracking interval
 */
fun interface PlaybackProgressListener {
	/**
	 * Called only on ticks where the player reports non-null tracks.
	 */
	fun onProgress(playbackProgress: Tracks)
}
