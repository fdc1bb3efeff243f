/*
 * Subscribes to the Completable and, through DevLogger, logs the message on success or the error
 * on failure.
 */
package app.logging

import io.reactivex.Completable

internal fun Completable.logToServer(
    devLogger: DevLogger,
    message: String
) {
    subscribe(
        { devLogger.logInfo("CrashlyticsUtil", "log sent to server - $message") },
        { devLogger.logError("CrashlyticsUtil", it) }
    )
}
