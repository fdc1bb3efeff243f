package player.settings

import player.core.Player2

internal class PlayerSeeker {
    /**
     * Fast forwards [player] by [seconds]
     */
    fun fastForward(player: Player2, seconds: Int) {
        seekBy(true, player, seconds)
    }

    /**
     * Rewinds [player] by [seconds]
     */
    fun rewind(player: Player2, seconds: Int) {
        seekBy(false, player, seconds)
    }

    /**
     * Zero does nothing. The target is clamped to 0..duration, so position 5 rewound by 10 seeks
     * to 0. It throws if currentPosition or duration is null.
     */
    fun seekBy(forward: Boolean, player: Player2, seconds: Int) {
        if (seconds != 0) {
            val adjusted = if (forward) seconds else seconds * -1
            val position = (player.currentPosition!! + adjusted)
                .coerceAtMost(player.duration!!)
                .coerceAtLeast(0L)
            player.seekTo(position)
        }
    }
}
