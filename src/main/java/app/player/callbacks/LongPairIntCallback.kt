package app.player.callbacks

/**
 * Receives the old position, the new position and the reason of a position discontinuity together.
 */
fun interface LongPairIntCallback {
    /**
     * Performs this operation on the given arguments.
     */
    fun accept(oldPositionMs: Long, newPositionMs: Long, reason: Int)
}
