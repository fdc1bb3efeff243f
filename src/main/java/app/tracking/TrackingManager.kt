/*
 * Starts and ends tracking sessions and records their events, passing the work to a
 * SessionStarter, SessionEnder and EventTracker taken from a private Koin application. initialize
 * must run first; it builds that application and stores it in the shared ServiceLocator.
 * startSession keeps each session's callbacks in an insertion-ordered map and keeps its start
 * subscription. endSession disposes that subscription, notifies the callbacks, forgets the session
 * and asks the SessionEnder to end it.
 */
package app.tracking

import android.content.Context
import tracking.callback.SessionCallbacks
import app.device.DeviceInfo
import app.device.PlayerInfo
import app.tracking.di.appModule
import app.tracking.di.trackingModule
import tracking.log.subscribeWithLog
import app.tracking.model.TrackingSessionConfig
import app.tracking.model.TrackingEventData
import app.tracking.session.EventTracker
import app.tracking.session.SessionEnder
import app.tracking.session.SessionStarter
import io.reactivex.disposables.Disposable
import org.koin.core.KoinApplication
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import timber.log.Timber

open class TrackingManager : Tracker {
    /**
     * Shared by every TrackingManager instance; getKoin throws a NullPointerException through !!
     * while koinApp is still null, and the injected properties are resolved lazily on first
     * access.
     */
    object ServiceLocator : KoinComponent {
        override fun getKoin() = koinApp!!.koin
        var koinApp: KoinApplication? = null
        val sessionStarter by inject<SessionStarter>()
        val sessionEnder by inject<SessionEnder>()
        val eventTracker by inject<EventTracker>()
    }

    /** Callbacks of the started sessions, keyed by session id. */
    private val sessions = linkedMapOf<String, SessionCallbacks?>()
    /** Start subscriptions of the started sessions, keyed by session id. */
    private val sessionSubscriptions = mutableMapOf<String, Disposable>()

    override fun getSessionId(): String {
        return sessions.keys.firstOrNull() ?: ""
    }

    override fun endSession(sessionId: String) {
        // Disposes this session's own start subscription, so a start still pending is cancelled.
        val sessionSubscription = sessionSubscriptions.remove(sessionId)
        // A null subscription compares unequal to false, so ids without a pending start skip
        // disposal.
        if (sessionSubscription?.isDisposed == false) {
            Timber.d("Disposing previous session $sessionId")
            sessionSubscription.dispose()
        }
        ensureInitialized()
        // Ids never started, or already ended, stop here, so ending the same id twice reaches the
        // SessionEnder only once.
        if (!sessions.containsKey(sessionId)) return
        // Callbacks may be null, in which case the session is only removed.
        sessions[sessionId]?.onSessionClosed()
        sessions.remove(sessionId)
        ServiceLocator.sessionEnder.endSession(sessionId).subscribeWithLog()
    }

    internal fun ensureInitialized() {
        if (ServiceLocator.koinApp == null) throw RuntimeException(
            "You have to initialize Tracking before using other methods"
        )
    }

    open fun trackEvent(
        event: TrackingEventData,
        sessionId: String
    ) {
        ensureInitialized()
        ServiceLocator.eventTracker.trackEvent(event, sessionId).subscribeWithLog()
    }

    open fun initialize(
        appContext: Context,
        playerInfoProvider: PlayerInfo,
        deviceInfoProvider: DeviceInfo
    ) {
        val providersModule = module {
            single { playerInfoProvider }
            single { deviceInfoProvider }
        }
        // Each call replaces the stored application; the player and device providers are
        // registered as singletons.
        ServiceLocator.koinApp = koinApplication {
            modules(
                listOf(providersModule, appModule, trackingModule)
            )
        }
    }

    open fun startSession(
        sessionConfig: TrackingSessionConfig,
        callbacks: SessionCallbacks?
    ): String {
        ensureInitialized()
        val sessionId = sessionConfig.sessionId
        // Kept so endSession can dispose a start that is still running.
        sessionSubscriptions[sessionId] =
            ServiceLocator.sessionStarter.start(sessionConfig).subscribeWithLog()
        // The callbacks receive a block that ends this session through endSession.
        callbacks?.awaitReady(sessionConfig) {
            endSession(sessionId)
        }
        // Re-putting an existing id keeps its original place in the linked map, so getSessionId
        // still returns the earliest started id.
        sessions[sessionId] = callbacks
        return sessionId
    }
}
