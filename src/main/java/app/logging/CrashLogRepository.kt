/*
 * Sends a message and its throwable to a crash log as a Completable.
 */
package app.logging

import io.reactivex.Completable

interface CrashLogRepository {
    fun logMessage(message: String, throwable: Throwable): Completable
}
