/*
 * Subscribes a Completable, logging the optional message at debug level on completion and errors
 * via Timber.e.
 */
package tracking.log

import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import timber.log.Timber

internal fun Completable.subscribeWithLog(logMessage: String? = null): Disposable {
    return this.subscribe({ logIfPresent(logMessage) }, Timber::e)
}

fun logIfPresent(message: String?) {
    message?.run { Timber.d(this) }
}
