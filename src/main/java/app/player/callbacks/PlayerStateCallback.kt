package app.player.callbacks

import player.core.VideoPlayer.PlayerState

/**
 * Single-method callback that receives the current PlayerState.
 */
fun interface PlayerStateCallback {
    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    fun accept(t: PlayerState)
}
