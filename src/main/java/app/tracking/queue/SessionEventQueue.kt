/*
 * Buffers a session's events and posts them to the tracking server, joining the path segment
 * init.gif or events.gif to the configured URL. startSession resets the session state and installs
 * a fresh CompletableSubject. That subject completes or fails with the init request. sendEvents
 * chains every events post behind that subject, so no events are posted before the init request
 * succeeds, and they fail if it fails. addEvent and sendEvents return an error until startSession
 * has set the init data.
 */
package app.tracking.queue

import android.net.Uri
import android.os.SystemClock
import tracking.log.subscribeWithLog
import app.tracking.model.TrackingSessionConfig
import app.tracking.model.TrackingEventData
import app.tracking.model.init.TrackingSessionInitData
import tracking.remote.RemoteService
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.CompletableSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Buffers the events of the current session and sends them once the session init request has completed.
 */
internal class SessionEventQueue(
    private val remoteService: RemoteService
) {
    private var sessionInitData: TrackingSessionInitData? = null
    private var sessionConfig: TrackingSessionConfig? = null
    private var sessionStartTime = 0L
    private var sessionEnded = false
    /**
     * Assigned only in startSession; addEvent checks sessionInitData first, so this is read only
     * after a session has started.
     */
    lateinit var sessionInitCompletable: CompletableSubject
    private val eventBuffer = arrayListOf<TrackingEventData>()

    /**
     * Adds the event to the buffer. A full buffer may be flushed before the event is added.
     */
    fun addEvent(event: TrackingEventData): Completable {
        Timber.d("add $event")
        if (sessionInitData == null) {
            return Completable.error(IllegalStateException("Tracking session must be initialized before adding events"))
        }
        // Example: with 20 buffered events and init complete, the 20 are flushed and the new event
        // is added, leaving 1. Before init completes, the buffer keeps growing past 20.
        if (eventBuffer.size >= MAX_BUFFER_SIZE
            && sessionInitCompletable.hasComplete()
        ) flushEvents().subscribeWithLog()

        eventBuffer.add(event)
        if (sessionEnded) {
            Timber.w("Tracking added event after session end. sessionId=${sessionInitData?.sessionId} event=$event")
            // Flushes at once, but only when the returned Completable is subscribed.
            return flushEvents()
        }
        return Completable.complete()
    }

    /**
     * Sends the given events for the current session.
     */
    fun sendEvents(events: List<TrackingEventData>): Completable {
        val sessionData = sessionInitData ?: return Completable.error(
            IllegalStateException("Tracking session must be initialized before sending events")
        )
        // An empty list completes without waiting for the init request.
        if (events.isEmpty()) return Completable.complete()
        val finalUrl = Uri.parse(sessionConfig?.trackingServerUrl).buildUpon()
            .appendPath("events.gif").build().toString()
        // Whole seconds since startSession, taken when sendEvents is called, not when the post is
        // made; 2500 ms gives 2.
        val sessionDuration = ((SystemClock.elapsedRealtime() - sessionStartTime) / 1000).toInt()
        val eventsStr = RemoteService.encode(events)
        // ensures that events will be sent only after successful session init request
        return sessionInitCompletable
            .andThen(
                remoteService.postSession(
                    finalUrl,
                    sessionData.sessionId,
                    sessionData.customerId,
                    sessionData.trackingApiVersion,
                    sessionDuration,
                    eventsStr
                ).doOnError(Timber::e)
            ).subscribeOn(Schedulers.io())
    }

    /**
     * On subscription, takes all buffered events out of the buffer and sends them.
     */
    fun flushEvents(): Completable {
        // Defer takes the snapshot on subscription, so an unsubscribed flush leaves the buffer
        // untouched.
        return Completable.defer {
            // Copied before clearing, since clearing would also empty a list passed by reference.
            val eventsToSend = eventBuffer.toList()
            eventBuffer.clear()
            sendEvents(eventsToSend)
        }
    }

    fun startSession(
        sessionInitData: TrackingSessionInitData,
        config: TrackingSessionConfig
    ): Completable {
        Timber.d("Tracking: Session start")
        // The deferred flush reads sessionInitData and sessionInitCompletable when it runs, so
        // leftovers go out with the previous session's data only if it runs before the assignments
        // below.
        if (!eventBuffer.isEmpty()) {
            Timber.w("Tracking event buffer not empty on session start. sessionId=${this.sessionInitData?.sessionId} events=$eventBuffer")
            flushEvents().subscribeWithLog()
        }
        sessionEnded = false
        this.sessionInitData = sessionInitData
        sessionConfig = config
        sessionStartTime = SystemClock.elapsedRealtime()
        // Held in a local so this request signals only its own session's subject, even after a
        // later startSession replaces the field.
        val thisSessionInitCompletable = CompletableSubject.create()
        sessionInitCompletable = thisSessionInitCompletable
        val finalUrl = Uri.parse(config.trackingServerUrl).buildUpon()
            .appendPath("init.gif").build().toString()
        // Cold: nothing is sent until subscribed. The subscription is then delayed by
        // minSessionDuration seconds (0 when null), and doOnSubscribe logs only after that delay.
        return remoteService.postSessionInit(
            finalUrl,
            sessionInitData.sessionId,
            sessionInitData.deviceId,
            sessionInitData.customerId,
            sessionInitData.duration,
            sessionInitData.subscriberId,
            sessionInitData.subscriberProfileId,
            sessionInitData.productId,
            sessionInitData.productType,
            sessionInitData.productTitle,
            sessionInitData.url,
            sessionInitData.rendererType,
            sessionInitData.mimeType,
            sessionInitData.referrer,
            sessionInitData.platform,
            sessionInitData.terminal,
            sessionInitData.playerVersion,
            sessionInitData.os,
            sessionInitData.osVersion,
            sessionInitData.maker,
            sessionInitData.agent,
            sessionInitData.agentVersion,
            sessionInitData.trackingApiVersion
        ).doOnComplete { thisSessionInitCompletable.onComplete() }
            .doOnSubscribe { Timber.d("Init request sent ${sessionInitData.sessionId}") }
            .delaySubscription(config.minSessionDuration ?: 0, TimeUnit.SECONDS)
            .doOnError {
                // Failing the subject makes queued sendEvents calls error instead of waiting
                // forever.
                Timber.e(it)
                thisSessionInitCompletable.onError(it)
            }
            .subscribeOn(Schedulers.io())
    }

    companion object {
        /**
         * The buffer size at which addEvent flushes, once init has completed.
         */
        const val MAX_BUFFER_SIZE = 20
    }
}
