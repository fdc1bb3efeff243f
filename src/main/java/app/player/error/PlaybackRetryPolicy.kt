package app.player.error

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.ParserException

import java.io.FileNotFoundException
import java.io.IOException

import player.util.PlayerLog

/**
 * Fails immediately on errors that a retry would not fix, and uses the superclass delay for
 * everything else.
 */
class PlaybackRetryPolicy : DefaultLoadErrorHandlingPolicy() {

    companion object {
        private val tag: String = PlaybackRetryPolicy::class.java.simpleName
    }

    /**
     * Called when a [IOException] is thrown for a repeatable operation. Returns the delay in
     * milliseconds before the operation will be retried, or C.TIME_UNSET to fail without
     * retrying.
     *
     * @param loadErrorInfo The loadable and exception associated with the error.
     * @return The retry delay in milliseconds.
     */
    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        val exception = loadErrorInfo.exception
        val errorCount = loadErrorInfo.errorCount
        val loadEventInfo = loadErrorInfo.loadEventInfo
        val url = loadEventInfo.uri.toString()
        val mediaLoadData = loadErrorInfo.mediaLoadData
        // For progressive live media a 404 is still retried.
        val isProgressiveLive = mediaLoadData.dataType == C.DATA_TYPE_MEDIA_PROGRESSIVE_LIVE
        var millis = 0L
        PlayerLog.debug(tag, "getRetryDelayMsFor url=$url "+
                "e=${exception.javaClass.simpleName} errorCount=${loadErrorInfo.errorCount}")
        PlayerLog.debug(tag, "getRetryDelayMsFor " +
                "${dataTypeName(mediaLoadData.dataType)} loadDuration=${loadEventInfo.loadDurationMs}ms")
        when {
            url.isBlank() -> {
                PlayerLog.debug(tag, "Media URL is empty, failing immediately")
                millis = C.TIME_UNSET
            }
            exception is ParserException
                    || exception is FileNotFoundException -> { //filesystem
                millis = C.TIME_UNSET
            }
            exception is HttpDataSource.InvalidResponseCodeException -> {
                val httpCode = exception.responseCode
                PlayerLog.debug(tag, "getRetryDelayMsFor code=$httpCode counter=$errorCount")
                when {
                    // Statuses 400 to 403 never retry, 404 retries only for progressive live, and
                    // every other status uses the superclass delay.
                    httpCode in 400..403 -> millis = C.TIME_UNSET
                    httpCode == 404 && !isProgressiveLive -> millis = C.TIME_UNSET
                }
            }
        }

        // Every other case, including millis still at 0, takes the superclass delay, so the 0
        // default is never returned.
        if (millis != C.TIME_UNSET) //unset means no retry
            millis = super.getRetryDelayMsFor(loadErrorInfo)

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
