/*
 * Declares a close notification and a wait that runs onReady for a session config.
 */
package tracking.callback

import app.tracking.model.TrackingSessionConfig

interface SessionCallbacks {
    fun onSessionClosed()
    fun awaitReady(config: TrackingSessionConfig, onReady: () -> Unit)
}
