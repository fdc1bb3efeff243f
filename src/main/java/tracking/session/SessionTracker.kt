/*
 * Contract for tracking sessions by id: start with init data and config, add events, then end;
 * each returns a Completable.
 */
package tracking.session

import app.tracking.model.TrackingSessionConfig
import app.tracking.model.TrackingEventData
import app.tracking.model.init.TrackingSessionInitData
import io.reactivex.Completable

interface SessionTracker {

    fun startSession(sessionInitData: TrackingSessionInitData, config: TrackingSessionConfig): Completable


    fun addEvent(event: TrackingEventData, sessionId: String): Completable

    fun endSession(sessionId: String): Completable
}
