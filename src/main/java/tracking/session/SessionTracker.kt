package tracking.session

import com.app.tracking.model.TrackingConfig
import app.tracking.model.TrackingEventData
import app.tracking.model.init.TrackingSessionInitData
import io.reactivex.Completable

/**
 * Each call returns a Completable that completes when the operation on the session with that id is
 * done.
 */
internal interface SessionTracker {

    fun startSession(sessionInitData: TrackingSessionInitData, config: TrackingConfig): Completable

    fun addEvent(event: TrackingEventData, sessionId: String): Completable

    fun endSession(sessionId: String): Completable
}
