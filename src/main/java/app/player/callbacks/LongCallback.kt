package app.player.callbacks

/**
 * Single-method callback that receives one Long value.
 */
fun interface LongCallback {
    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    fun accept(t: Long)
}
