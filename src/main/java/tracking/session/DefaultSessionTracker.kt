/*
 * Keeps one SessionEventQueue per session id. The queue is created on start, used for each added
 * event, and removed and flushed on end. Starting a known id again only logs a warning and
 * completes, keeping the existing queue. Adding an event to an unknown id returns an error
 * Completable instead of throwing.
 */
package tracking.session

import app.tracking.model.EventType
import app.tracking.model.TrackingSessionConfig
import app.tracking.model.TrackingEventData
import app.tracking.model.init.TrackingSessionInitData
import app.tracking.queue.SessionEventQueue
import tracking.remote.RemoteService
import io.reactivex.Completable
import timber.log.Timber

/**
 * A [SessionTracker] implementation that allows for multiple concurrent sessions.
 */
internal class DefaultSessionTracker(private val remoteService: RemoteService) : SessionTracker {

    // Just use a map to keep track of the individual sessions
    private val sessions = mutableMapOf<String, SessionEventQueue>()

    /**
     * The queue leaves the map as soon as this is called, before the returned flush is subscribed.
     * An unknown id completes at once.
     */
    override fun endSession(sessionId: String): Completable {
        return sessions.remove(sessionId)?.flushEvents() ?: Completable.complete()
    }

    override fun startSession(
        sessionInitData: TrackingSessionInitData,
        config: TrackingSessionConfig
    ): Completable {
        val sessionId = config.sessionId
        return if (sessions.containsKey(sessionId)) {
            Timber.w("Tracking: start session call ignored - session already started. sessionId=$sessionId")
            Completable.complete()
        } else {
            // The queue enters the map before its startSession Completable is subscribed, so
            // addEvent finds this id straight away.
            val eventQueue = SessionEventQueue(remoteService)
            sessions[sessionId] = eventQueue
            eventQueue.startSession(sessionInitData, config)
        }
    }

    override fun addEvent(event: TrackingEventData, sessionId: String): Completable {
        val session = sessions[sessionId]
            ?: return Completable.error(RuntimeException("Tracking: cannot add ${event.eventType} event - sessionId=$sessionId not found"))

        // Through andThen, flush is subscribed only after addEvent completes, so a STOPPED or
        // CLOSED event is queued before the flush. The session stays in the map afterwards.
        val flush = when (event.eventType) {
            EventType.STOPPED,
            EventType.CLOSED -> session.flushEvents()
            else -> Completable.complete()
        }

        return session
            .addEvent(event)
            .andThen(flush)
    }
}
