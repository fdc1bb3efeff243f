/*
 * Records events and ends the session after a CLOSED event.
 */
package app.tracking.session

import app.tracking.model.EventType
import app.tracking.model.TrackingEventData
import tracking.session.SessionTracker
import io.reactivex.Completable

class EventTracker(
    private val repo: SessionTracker
) {

    fun trackEvent(event: TrackingEventData, sessionId: String) =
        if (event.eventType == EventType.CLOSED)
            /**
             * concatArray runs these in order: the session ends only after the event is added, and
             * not if adding fails.
             */
            Completable.concatArray(
                repo.addEvent(event, sessionId),
                repo.endSession(sessionId))
        else
            repo.addEvent(event, sessionId)
}
