/*
 * Writes the message and then records the throwable in Firebase Crashlytics each time the returned
 * Completable is subscribed.
 */
package app.logging

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Completable

internal class CrashlyticsRepository : CrashLogRepository {

    private val crashlytics: FirebaseCrashlytics by lazy { FirebaseCrashlytics.getInstance() }

    override fun logMessage(message: String, throwable: Throwable) =
        Completable.create { emitter ->
            try {
                crashlytics.log(message)
                crashlytics.recordException(throwable)
                emitter.onComplete()
            } catch (exception: Exception) {
                emitter.onError(exception)
            }
        }
}
