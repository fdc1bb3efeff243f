package app.player.callbacks

/**
 * Receives buffered position, total buffered duration and buffered percent together.
 */
fun interface LongPairIntCallback {
    /**
     * Performs this operation on the given arguments.
     */
    fun accept(bufferedPosition: Long, totalBufferedDuration: Long, bufferedPercent: Int)
}
