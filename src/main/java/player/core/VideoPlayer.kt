/*
 * The player contract the app calls: play with a playWhenReady flag that defaults to true, seek,
 * load a source, and read the nullable duration, position, buffered position and playback window,
 * plus the five PlayerState values.
 */
package player.core

import player.PlaybackWindow

interface VideoPlayer {

    fun play(playWhenReady: Boolean = true)

    val duration: Long?

    fun seekTo(position: Long)

    val playbackWindow: PlaybackWindow?

    /**
     * The default argument has no source URI, so calling this without a data source throws before
     * the implementation runs.
     */
    fun setDataSource(
        dataSource: DataSourceDescription = dataSourceDescription { /* EMPTY*/},
        startPosition: Long? = null,
        play: Boolean = true
    ): Boolean

    val currentPosition: Long?

    val bufferedPosition: Long?

    enum class PlayerState {
        IDLE, BUFFERING, PLAYING, PAUSED, ENDED
    }
}
