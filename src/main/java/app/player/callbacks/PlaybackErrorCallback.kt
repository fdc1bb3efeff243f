package app.player.callbacks

import app.player.error.PlaybackException

/**
 * Single-method callback that receives a PlaybackException, which may be null.
 */
fun interface PlaybackErrorCallback {
    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    fun accept(t: PlaybackException?)
}
