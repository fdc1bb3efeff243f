package player.dash.manifest

import android.net.Uri
import g.g.b.b.e4.k1.n.c_2
import g.g.b.b.e4.k1.n.d_2
import g.g.b.b.e4.k1.n.g_2
import g.g.b.b.e4.k1.n.h_2
import g.g.b.b.e4.k1.n.l_2
import g.g.b.b.e4.k1.n.o_2
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Each parsed manifest's durationMs is reported through timestampCallback before the manifest is
 * built.
 */
class UtcTimingDashManifestParser(utcTimingSource: UtcTimingSource?, private val timestampCallback: (duration: Long) -> Unit) : d_2() {
	private val utcDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }

	var utcTimingSource: UtcTimingSource? = null

	override fun g(availabilityStartTimeMs: Long, durationMs: Long, minBufferTimeMs: Long, dynamic: Boolean, minUpdateTimeMs: Long, timeShiftBufferDepthMs: Long, suggestedPresentationDelayMs: Long, publishTimeMs: Long, programInformation: h_2?, utcTiming: o_2?, serviceDescription: l_2?, location: Uri?, periods: List<g_2>): c_2 {
		timestampCallback.invoke(durationMs)

		// The CDN's HTTP-HEAD timing is read with the ISO scheme from the same URL
		var injectedUtcTiming = if (utcTiming != null && isHeadUtcTiming(utcTiming)) {
			o_2("urn:mpeg:dash:utc:http-iso:2014", utcTiming.b)
		} else {
			// Any other timing element, including null, is passed on unchanged.
			utcTiming
		}

		utcTimingSource?.let {
			if (injectedUtcTiming == null) {
				injectedUtcTiming = buildUtcTiming(it)
			} else {
				throw NullPointerException()
			}
		}

		// The parent builds the manifest with the possibly rewritten timing in place of the parsed
		// one.
		return super.g(
			availabilityStartTimeMs,
			durationMs,
			minBufferTimeMs,
			dynamic,
			minUpdateTimeMs,
			timeShiftBufferDepthMs,
			suggestedPresentationDelayMs,
			publishTimeMs,
			programInformation,
			injectedUtcTiming,
			serviceDescription,
			location,
			periods
		)
	}

	/**
	 * Both checks must pass: an http-head scheme pointing at any other host keeps its original
	 * scheme.
	 */
	private fun isHeadUtcTiming(utcTiming: o_2): Boolean {
		return utcTiming.a.startsWith("urn:mpeg:dash:utc:http-head") &&
			utcTiming.b.endsWith("cdn.example/utc")
	}

	private fun buildUtcTiming(utcTimingSource: UtcTimingSource): o_2 {
		throw NullPointerException()
	}
}
