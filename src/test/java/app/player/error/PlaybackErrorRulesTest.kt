/*
 * Checks how ErrorEventListener turns DRM and player failures into PlaybackException codes and
 * fatality. Also checks when PlaybackRetryPolicy gives up on a failed HTTP load. The listener is
 * called directly with a fixed empty EventTime and collects every emitted exception, so no player
 * is needed. The retry check builds the load error info by hand for one status and data type at a
 * time.
 */
package app.player.error

import android.media.DeniedByServerException
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy.LoadErrorInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.IOException
import java.net.MalformedURLException

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlaybackErrorRulesTest {
    /**
     * The listener calls need an EventTime; every field of this one is empty or zero.
     */
    private val time = AnalyticsListener.EventTime(0, Timeline.EMPTY, 0, null, 0, Timeline.EMPTY, 0, null, 0, 0)

    @Test
    fun drmErrorsAreClassifiedAndAFatalRepeatKeepsItsCode() {
        val emitted = mutableListOf<PlaybackException>()
        val listener = ErrorEventListener { emitted += it }
        // Classification follows causes: an IllegalStateException caused by
        // DeniedByServerException counts as BAD_LICENSE.
        val cases = listOf(
            UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) to ErrorCode.UNSUPPORTED_DRM,
            IllegalStateException(DeniedByServerException("denied")) to ErrorCode.BAD_LICENSE,
            MalformedURLException() to ErrorCode.NO_LICENSE_URL,
            IOException() to ErrorCode.FAILED_FETCH_LICENSE,
            IllegalArgumentException() to ErrorCode.GENERIC_DRM_ERROR
        )
        cases.forEach { listener.onDrmSessionManagerError(time, it.first) }
        assertEquals(cases.map { it.second }, emitted.map { it.getErrorCode() })
        // Errors from the DRM session manager are reported as non-fatal.
        assertTrue(emitted.none { it.isFatal() })

        emitted.clear()
        // A fatal player error whose cause is the IllegalArgumentException already reported keeps
        // GENERIC_DRM_ERROR, and getWasNonfatal marks it true. An unrelated IllegalStateException
        // gets ILLEGAL_STATE and false.
        listener.onPlayerError(time, ExoPlaybackException.createForUnexpected(RuntimeException(cases.last().first)))
        listener.onPlayerError(time, ExoPlaybackException.createForUnexpected(IllegalStateException()))
        assertEquals(listOf(ErrorCode.GENERIC_DRM_ERROR, ErrorCode.ILLEGAL_STATE), emitted.map { it.getErrorCode() })
        assertEquals(listOf(true, false), emitted.map { it.getWasNonfatal() })
        // Pins the numeric codes of two constants.
        assertEquals(listOf(602, 702), listOf(ErrorCode.BAD_LICENSE.code, ErrorCode.ILLEGAL_STATE.code))
    }

    @Test
    fun retryPolicyGivesUpOnClientErrorsButRetriesProgressiveLive404AndServerErrors() {
        // Builds a load error for one HTTP status and data type, counted as the first error of its
        // load.
        fun delay(status: Int, dataType: Int): Long {
            val spec = DataSpec(Uri.parse("http://127.0.0.1/a.mpd"))
            val error = HttpDataSource.InvalidResponseCodeException(status, null, null, emptyMap(), spec, ByteArray(0))
            val event = LoadEventInfo(0, spec, spec.uri, emptyMap(), 0, 0, 0)
            return PlaybackRetryPolicy().getRetryDelayMsFor(LoadErrorInfo(event, MediaLoadData(dataType), error, 1))
        }
        // 403 and 404 on a manifest give C.TIME_UNSET, meaning no retry; a 404 on progressive live
        // media and a 500 on a manifest get a delay.
        assertEquals(C.TIME_UNSET, delay(403, C.DATA_TYPE_MANIFEST))
        assertEquals(C.TIME_UNSET, delay(404, C.DATA_TYPE_MANIFEST))
        assertTrue(delay(404, C.DATA_TYPE_MEDIA_PROGRESSIVE_LIVE) != C.TIME_UNSET)
        assertTrue(delay(500, C.DATA_TYPE_MANIFEST) != C.TIME_UNSET)
    }
}
