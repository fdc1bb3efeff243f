/*
 * A text button that returns live playback to the live edge when clicked. Its activated state
 * shows whether playback is marked CURRENT or DELAYED. A click compares the player's live offset
 * with a tolerance, 15000 by default, and only an offset beyond it makes the button prepare the
 * player and resume playback. Setting livePlaybackState always refreshes isActivated.
 */
package com.ixdador.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.exoplayer2.C
import player.progress.PlaybackProgressTracker
import com.ixdador.player.lib.IxdaDorPlayer

class RedgeMediaLiveButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    enum class LivePlaybackState {
        CURRENT, DELAYED
    }

    companion object {
        private const val LIVE_HEAD_TOLERANCE = 15000L
    }

    /**
     * An unknown offset counts as 0, so with no player or an unset time a click never passes the
     * tolerance check.
     */
    private val currentLiveOffset: Long
        get() {
            val value = player?.exoPlayer?.currentLiveOffset ?: 0L
            // C.TIME_UNSET marks an unset time
            return if (value == C.TIME_UNSET) 0 else value
        }

    private var player: IxdaDorPlayer? = null
    private var pendingCallback: PlaybackProgressTracker? = null

    private var livePlaybackState: LivePlaybackState? = null
        set(value) {
            field = value
            updateActivatedState()
        }

    private var liveHeadTolerance: Long = LIVE_HEAD_TOLERANCE

    init {
        setOnClickListener(::onLiveButtonClick)
    }

    fun setPlayer(player: IxdaDorPlayer) {
        this.player = player
    }

    fun setLiveHeadTolerance(liveHeadTolerance: Long) {
        this.liveHeadTolerance = liveHeadTolerance
    }

    private fun onLiveButtonClick(v: View) = with(player) {
        this?.also {
            // Example: with the default tolerance, an offset of 20000 triggers prepare and play,
            // while an offset of 10000 leaves playback alone.
            if (currentLiveOffset > liveHeadTolerance) {
                it.prepare()
                livePlaybackState = LivePlaybackState.CURRENT
                if (!it.playWhenReady!!) {
                    it.play()
                }// Try to play!
            }
        }
    }

    fun reset() {
        cancelPendingSeek()
    }

    fun cancelPendingSeek() {
        pendingCallback?.stop()
        pendingCallback = null

        // Only a state that is already set is reset to CURRENT; a null state stays null and leaves
        // isActivated unchanged.
        livePlaybackState?.also {
            livePlaybackState = LivePlaybackState.CURRENT
        }
    }

    fun updateActivatedState() {
        when (livePlaybackState) {
            LivePlaybackState.CURRENT -> isActivated = true
            LivePlaybackState.DELAYED -> isActivated = false
            null -> Unit
        }
    }
}
