/*
 * Moves a VideoPlayer's position forward or back by a millisecond offset, clamped between zero and
 * the duration.
 */
package player.settings

import player.core.VideoPlayer

internal class PlayerSeeker {
    /**
     * Fast forwards [player] by [offsetMs]
     */
    fun fastForward(player: VideoPlayer, offsetMs: Int) {
        seekBy(true, player, offsetMs)
    }

    /**
     * Rewinds [player] by [offsetMs]
     */
    fun rewind(player: VideoPlayer, offsetMs: Int) {
        seekBy(false, player, offsetMs)
    }

    fun seekBy(forward: Boolean, player: VideoPlayer, offsetMs: Int) {
        if (offsetMs != 0) {
            val adjusted = if (forward) offsetMs else offsetMs * -1
            // Both values are asserted non-null, so a player without them throws. For example,
            // position 5000, duration 8000, forward 5000 seeks to 8000.
            val position = (player.currentPosition!! + adjusted)
                .coerceAtMost(player.duration!!)
                .coerceAtLeast(0L)
            player.seekTo(position)
        }
    }
}
