package player

/**
 * The current item's playback window, as IxdaDorPlayer reads it from the timeline: the window
 * start, the absolute position and the window end (epoch milliseconds for a live window), and the
 * window's default position in microseconds.
 */
data class PlaybackWindow(
    val startPosition: Long,
    val currentPosition: Long,
    val livePosition: Long,
    val defaultPositionUs: Long
)
