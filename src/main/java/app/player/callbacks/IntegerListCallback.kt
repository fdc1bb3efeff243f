package app.player.callbacks

/**
 * Single-method callback that receives a list of integers.
 */
fun interface IntegerListCallback {
    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    fun accept(t: List<Int>)
}
