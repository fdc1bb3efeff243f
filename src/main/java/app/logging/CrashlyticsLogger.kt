/*
 * Koin-backed singleton: logCrash runs the repository's Completable on the io scheduler and
 * reports success or failure through DevLogger without waiting.
 */
package app.logging

import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object CrashlyticsLogger : KoinComponent {
    private val crashlyticsRepo by inject<CrashLogRepository>()

    private val devLogger by inject<DevLogger>()

    fun logCrash(message: String, throwable: Throwable) {
        crashlyticsRepo.logMessage(message, throwable)
            .subscribeOn(Schedulers.io())
            .logToServer(
                devLogger,
                message
            )
    }
}
