package app.player.callbacks

/**
 * Single-method callback that receives one Boolean value.
 */
fun interface BooleanCallback {
    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    fun accept(t: Boolean)
}
