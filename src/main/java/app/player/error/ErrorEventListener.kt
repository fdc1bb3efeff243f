/*
 * Turns ExoPlayer analytics error callbacks into PlaybackException reports for the callback passed
 * to the constructor. Player errors, DRM session errors and load errors are each matched against
 * known exception types with hasCauseOfType to pick an ErrorCode; the matched code is logged and
 * then emitted along with the event's playback position. DRM and load errors are reported as
 * non-fatal and stored in lastError. A later fatal player error that is that same throwable, or
 * has it as a cause, reuses the stored code and is flagged wasNonfatal.
 */
package app.player.error

import android.media.DeniedByServerException
import android.media.NotProvisionedException
import android.media.UnsupportedSchemeException

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.IllegalSeekPositionException
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.decoder.DecoderException
import com.google.android.exoplayer2.drm.KeysExpiredException
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.upstream.cache.Cache

import java.io.IOException
import java.net.MalformedURLException
import java.net.SocketTimeoutException

import player.util.hasCause
import player.util.hasCauseOfType
import player.util.PlayerLog
import player.util.TimelinePositionUtil

/**
 * The callback's return value is ignored; emitPlaybackError only calls it.
 */
typealias EmitPlaybackError = (PlaybackException) -> Any

class ErrorEventListener(private val onPlaybackError: EmitPlaybackError) : AnalyticsListener {

    /**
     * Only written after a non-fatal DRM or load error has been emitted, and only read by
     * onPlayerError; nothing here resets it, so it keeps the most recent non-fatal error.
     */
    var lastError: Pair<Throwable, ErrorCode>? = null

    companion object {
        private val tag: String = ErrorEventListener::class.java.simpleName
    }

    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: com.google.android.exoplayer2.PlaybackException) {
        val lastErrorException = lastError?.first
        // Example: onLoadError stores an IOException as BAD_HTTP_STATUS, then a player error
        // wrapping that IOException arrives; it is emitted as BAD_HTTP_STATUS with wasNonfatal =
        // true.
        val alreadyReported = lastErrorException != null && (error == lastErrorException
                || error.hasCause(lastErrorException))
        // Reusing an already reported code takes precedence over the ILLEGAL_STATE match; null
        // here falls through to the generic codes below.
        var errorCode: ErrorCode? =
            if (alreadyReported) lastError?.second
            else if (error.hasCauseOfType<IllegalStateException>()
                || error.hasCauseOfType<IllegalSeekPositionException>()) {
                ErrorCode.ILLEGAL_STATE
            } else null

        // A PlaybackException that is not an ExoPlaybackException gives null, so it logs
        // rendererIndex=null and gets GENERIC_PLAYER_ERROR.
        val exoError = error as? ExoPlaybackException
        if (errorCode == null) {
            errorCode = if (exoError?.type == ExoPlaybackException.TYPE_UNEXPECTED) ErrorCode.INTERNAL_PLAYER_ERROR
            else ErrorCode.GENERIC_PLAYER_ERROR
        }
        PlayerLog.error(tag,
            "onPlayerError() - $errorCode, " +
                    "rendererIndex=${exoError?.rendererIndex}", error)

        // Player errors are always emitted as fatal.
        emitPlaybackError(errorCode, error, eventTime, isFatal = true, wasNonfatal = alreadyReported)
    }

    override fun onDrmSessionManagerError(eventTime: AnalyticsListener.EventTime, error: Exception) {
        val isDrm = error.hasCauseOfType<UnsupportedDrmException>()

        // The first matching branch wins, so order matters: MalformedURLException is an
        // IOException, and checking it first keeps NO_LICENSE_URL reachable.
        val errorCode: ErrorCode =
            when {
                isDrm || error.hasCauseOfType<UnsupportedSchemeException>() -> //drm related
                    ErrorCode.UNSUPPORTED_DRM
                error.hasCauseOfType<DecoderException>() ->
                    ErrorCode.FAILED_HARDWARE_DECODING
                error.hasCauseOfType<DeniedByServerException>()
                        || error.hasCauseOfType<KeysExpiredException>()
                        || error.hasCauseOfType<NotProvisionedException>() ->
                    ErrorCode.BAD_LICENSE
                error.hasCauseOfType<MalformedURLException>() ->
                    ErrorCode.NO_LICENSE_URL
                error.hasCauseOfType<IOException>() ->
                    ErrorCode.FAILED_FETCH_LICENSE
                else -> ErrorCode.GENERIC_DRM_ERROR
            }

        PlayerLog.warn(tag, "onDrmSessionManagerError() - $errorCode", error)
        emitPlaybackError(errorCode, error, eventTime, isFatal = false)
        // Stored after emitting, so only a later onPlayerError sees this pair.
        lastError = Pair<Throwable, ErrorCode>(error, errorCode)
    }

    override fun onLoadError(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {
        // Case-insensitive check for a ".m3u8" ending, so ".../index.M3U8" counts as HLS.
        val isHlsStream =
            loadEventInfo.uri.isHlsUri() //isHlsStream url extension
        val errorCode: ErrorCode =
            when {
                // A blank uri is reported as such before any exception type is considered.
                loadEventInfo.uri.toString().isBlank() -> ErrorCode.EMPTY_DATA_URI
                // InvalidResponseCodeException and InvalidContentTypeException are subclasses of
                // HttpDataSourceException, so they must be tested before the HTTP_ERROR branch.
                error.hasCauseOfType<HttpDataSource.InvalidResponseCodeException>() -> ErrorCode.BAD_HTTP_STATUS
                error.hasCauseOfType<HttpDataSource.InvalidContentTypeException>() -> ErrorCode.BAD_CONTENT_TYPE
                // SocketTimeoutException and MalformedURLException are IOExceptions, which is why
                // they get their own branches ahead of the GENERIC_NETWORK_ERROR fallback.
                error.hasCauseOfType<SocketTimeoutException>() -> ErrorCode.TIMEOUT
                error.hasCauseOfType<MalformedURLException>() -> ErrorCode.MALFORMED_DATA_URI
                error.hasCauseOfType<BehindLiveWindowException>() -> ErrorCode.GENERIC_STREAMING_ERROR
                error.hasCauseOfType<Cache.CacheException>() -> ErrorCode.GENERIC_STORAGE_ERROR
                error.hasCauseOfType<ParserException>() -> {
                    // For a .m3u8 uri the manifest is reported as a playlist.
                    val manifest = mediaLoadData.dataType == C.DATA_TYPE_MANIFEST
                    if (manifest) {
                        if (isHlsStream) ErrorCode.FAILED_PARSE_PLAYLIST
                        else ErrorCode.FAILED_PARSE_MANIFEST
                    } else
                        ErrorCode.GENERIC_MEDIA_ERROR
                }
                error.hasCauseOfType<HttpDataSource.HttpDataSourceException>() -> ErrorCode.HTTP_ERROR
                else -> ErrorCode.GENERIC_NETWORK_ERROR //network error
            }

        PlayerLog.warn(tag, "onLoadError() - $errorCode, " +
                "uri=${loadEventInfo.uri}, dataType=${mediaLoadData.dataType}, " +
                "trackType=${mediaLoadData.trackType}, trackFormat=${mediaLoadData.trackFormat}", error)

        emitPlaybackError(errorCode, error, eventTime, isFatal = false)
        // Only the primary code is remembered; the secondary code emitted below is not stored.
        lastError = Pair<Throwable, ErrorCode>(error, errorCode)

        // DRM and manifest loads emit a second code naming the failed fetch or download.
        val secondaryCode = when (mediaLoadData.dataType) {
            C.DATA_TYPE_DRM -> ErrorCode.FAILED_FETCH_LICENSE //failed to fetch drm key / license
            // Example: a 404 on an .m3u8 manifest emits BAD_HTTP_STATUS and then
            // FAILED_DOWNLOAD_PLAYLIST. Only FAILED_PARSE_MANIFEST suppresses the second report.
            C.DATA_TYPE_MANIFEST -> if (errorCode == ErrorCode.FAILED_PARSE_MANIFEST) null //current error already explained that
            else if (isHlsStream) ErrorCode.FAILED_DOWNLOAD_PLAYLIST
            else ErrorCode.FAILED_DOWNLOAD_MANIFEST
            else -> null
        }

        if (secondaryCode != null) { //notify additionally with another secondary error code
            emitPlaybackError(secondaryCode, error, eventTime, isFatal = false)
        }
    }

    /**
     * wasNonfatal defaults to false; only onPlayerError passes a value for it.
     */
    private fun emitPlaybackError(errorCode: ErrorCode, error: Throwable,
                                  eventTime: AnalyticsListener.EventTime, isFatal: Boolean, wasNonfatal: Boolean = false) {
        // The position is taken from the event's own timing, not from the current player state.
        val mediaOffsetMs = TimelinePositionUtil.getEventAbsolutePosition(eventTime)
        val playbackException = PlaybackException(errorCode, isFatal, wasNonfatal,
            mediaOffsetMs = mediaOffsetMs, cause = error)
        onPlaybackError(playbackException)
    }

}
