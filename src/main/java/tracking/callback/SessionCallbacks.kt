package tracking.callback

import com.app.tracking.model.TrackingConfig

internal interface SessionCallbacks {
    fun onSessionClosed()
    /**
     * Readiness is reported by calling onReady rather than by a return value.
     */
    fun awaitReady(config: TrackingConfig, onReady: () -> Unit)
}
