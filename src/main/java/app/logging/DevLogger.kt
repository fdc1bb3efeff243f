/*
 * Logging contract for info messages and errors, each under a tag.
 */
package app.logging

interface DevLogger {
    fun logInfo(tag: String, message: String)

    fun logError(tag: String, error: Throwable)
}
