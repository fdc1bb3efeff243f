package app.player.callbacks

/**
 * Single-method callback that receives one Float value.
 */
fun interface FloatCallback {
    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    fun accept(t: Float)
}
