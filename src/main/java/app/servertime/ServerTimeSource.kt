package app.servertime

/**
 * Contract for anything that reports current server time in milliseconds.
 */
interface ServerTimeSource {
    fun getServerTimeMillis(): Long
}
