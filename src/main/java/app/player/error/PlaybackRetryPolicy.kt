package app.player.error

import g.g.b.b.i4.a0
import g.g.b.b.i4.d0
import g.g.b.b.i4.g0
import g.g.b.b.x2

import java.io.FileNotFoundException
import java.io.IOException

import player.util2.PlayerLog

/**
 * Fails immediately on errors that a retry would not fix, and uses the superclass delay for
 * everything else.
 */
class PlaybackRetryPolicy : a0() {

    companion object {
        private val tag: String = PlaybackRetryPolicy::class.java.simpleName
    }

    /**
     * Called when a [IOException] is thrown for a repeatable operation. Returns the delay in
     * milliseconds before the operation will be retried, or the unset time value
     * (-9223372036854775807) to fail without retrying.
     *
     * @param loadErrorInfo The loadable and exception associated with the error.
     * @return The retry delay in milliseconds.
     */
    override fun a(loadErrorInfo: g0.c_2): Long {
        val exception = loadErrorInfo.c
        val errorCount = loadErrorInfo.d
        val lowerLoadErrorInfo = loadErrorInfo.a
        val url = lowerLoadErrorInfo.d.toString()
        val mediaLoadData = loadErrorInfo.b
        // Type 7 is TYPE_MEDIA_PROGRESSIVE_LIVE. For this type a 404 is still retried.
        val isProgressiveLive = mediaLoadData.a == 7
        var millis = 0L
        PlayerLog.debug(tag, "getRetryDelayMsFor url=$url "+
                "e=${exception.javaClass.simpleName} errorCount=${loadErrorInfo.d}")
        PlayerLog.debug(tag, "getRetryDelayMsFor " +
                "${dataTypeName(mediaLoadData.a)} loadDuration=${lowerLoadErrorInfo.g}ms")
        when {
            url.isBlank() -> {
                PlayerLog.debug(tag, "Media URL is empty, failing immediately")
                millis = -9223372036854775807L
            }
            exception is x2
                    || exception is FileNotFoundException -> { //filesystem
                millis = -9223372036854775807L
            }
            exception is d0.e_2 -> {
                val httpCode = exception.responseCode
                PlayerLog.debug(tag, "getRetryDelayMsFor code=$httpCode counter=$errorCount")
                when {
                    // Statuses 400 to 403 never retry, 404 retries only for progressive live, and
                    // every other status uses the superclass delay.
                    httpCode in 400..403 -> millis = -9223372036854775807L
                    httpCode == 404 && !isProgressiveLive -> millis = -9223372036854775807L
                }
            }
        }

        // Every other case, including millis still at 0, takes the superclass delay, so the 0
        // default is never returned.
        if (millis != -9223372036854775807L) //unset means no retry
            millis = super.a(loadErrorInfo)

        return millis
    }

    /**
     * Used for logging only. Values outside 0 to 7 print a placeholder.
     */
    private fun dataTypeName(i: Int): String = when (i) {
        0 -> "TYPE_UNKNOWN"
        1 -> "TYPE_MEDIA"
        2 -> "TYPE_MEDIA_INITIALIZATION"
        3 -> "TYPE_DRM"
        4 -> "TYPE_MANIFEST"
        5 -> "TYPE_TIME_SYNCHRONIZATION"
        6 -> "TYPE_AD"
        7 -> "TYPE_MEDIA_PROGRESSIVE_LIVE"
        else -> "?not defined?"
    }

}
