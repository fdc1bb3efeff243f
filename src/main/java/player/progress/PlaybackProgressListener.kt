package player.progress

import player.PlaybackWindow

/**
 * Receives the player's [PlaybackWindow] at each tracking interval
 */
fun interface PlaybackProgressListener {
	/**
	 * Called only on ticks where the player reports a non-null playback window.
	 */
	fun onProgress(playbackProgress: PlaybackWindow)
}
