/*
 * Implements DevLogger by sending info messages and errors to Timber under the given tag.
 */
package app.logging

import timber.log.Timber

class TimberDevLogger : DevLogger {
    override fun logInfo(tag: String, message: String) {
        Timber.tag(tag).i(message)
    }

    override fun logError(tag: String, error: Throwable) {
        Timber.tag(tag).e(error)
    }
}
