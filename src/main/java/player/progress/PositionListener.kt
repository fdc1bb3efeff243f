package player.progress

/**
 * Events of a current playback position
 */
fun interface PositionListener {
	/**
	 * Triggered each time the playback interval elapses.
	 *
	 * @param offset Current playback position
	 */
	fun onPosition(offset: Long, bufferedPosition: Long)
}
