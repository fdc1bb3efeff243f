/*
 * Binds at most one playback tracker at a time to a player. awaitReady replaces any existing
 * tracker and registers it along with an error listener, while onSessionClosed unregisters both
 * and finalizes the tracker.
 */
package app.player.session

import app.player.callbacks.PlaybackErrorCallback
import tracking.callback.SessionCallbacks
import app.tracking.model.TrackingSessionConfig
import com.ixdador.player.lib.IxdaDorPlayer

class PlayerSessionController(private val player: IxdaDorPlayer) : SessionCallbacks {

    private var session: PlaybackTracker? = null

    private val errorListener = PlaybackErrorCallback {
        // Reports only errors marked as not nonfatal; null and nonfatal errors are ignored.
        if (it?.getWasNonfatal() == false) {
            session?.reportError(it.getErrorCode().code)
        }
    }

    override fun onSessionClosed() {
        player.removePlaybackErrorListener(errorListener)
        session?.let { player.removeAnalyticsListener(it); it.finalize() }
        session = null
    }

    override fun awaitReady(sessionConfig: TrackingSessionConfig, sessionEndCallback: () -> Unit) {
        // Tears down any earlier session first, so listeners are not registered twice.
        onSessionClosed()
        session = PlaybackTracker(
            sessionConfig = sessionConfig,
            player = player.exoPlayer,
            playerReleaseCallback = { sessionEndCallback() }
        ).also {
            player.addAnalyticsListener(it)
        }
        player.addPlaybackErrorListener(errorListener)
    }
}
