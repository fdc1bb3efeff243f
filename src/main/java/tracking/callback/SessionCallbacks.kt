package tracking.callback

import app.tracking.model.TrackingConfig2

interface SessionCallbacks {
    fun onSessionClosed()
    /**
     * Readiness is reported by calling onReady rather than by a return value.
     */
    fun awaitReady(config: TrackingConfig2, onReady: () -> Unit)
}
