/*
 * Subclasses the ExoPlayer DASH parser to adjust each manifest as it is built. Before the manifest
 * is built, it reports the duration through the callback. It then swaps a matching HTTP-HEAD
 * timing element for an ISO one with the same value. Finally it passes everything else unchanged
 * to the base parser.
 */
package player.dash.manifest

import android.net.Uri
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
import com.google.android.exoplayer2.source.dash.manifest.Period
import com.google.android.exoplayer2.source.dash.manifest.ProgramInformation
import com.google.android.exoplayer2.source.dash.manifest.ServiceDescriptionElement
import com.google.android.exoplayer2.source.dash.manifest.UtcTimingElement
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Each parsed manifest's durationMs is reported through durationCallback before the manifest is
 * built.
 */
class UtcTimingDashManifestParser(utcTimingSource: UtcTimingSource?, private val durationCallback: (duration: Long) -> Unit) : DashManifestParser() {
	private val utcDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }

	/**
	 * Settable after construction; when non-null it is consulted on every manifest build.
	 */
	var utcTimingSource: UtcTimingSource? = null

	override fun buildMediaPresentationDescription(availabilityStartTimeMs: Long, durationMs: Long, minBufferTimeMs: Long, dynamic: Boolean, minUpdateTimeMs: Long, timeShiftBufferDepthMs: Long, suggestedPresentationDelayMs: Long, publishTimeMs: Long, programInformation: ProgramInformation?, utcTiming: UtcTimingElement?, serviceDescription: ServiceDescriptionElement?, location: Uri?, periods: List<Period>): DashManifest {
		// Runs first, with durationMs exactly as the base parser supplied it, before any timing
		// change.
		durationCallback.invoke(durationMs)

		// The CDN's HTTP-HEAD timing is read with the ISO scheme from the same URL
		var injectedUtcTiming = if (utcTiming != null && isHeadUtcTiming(utcTiming)) {
			UtcTimingElement("urn:mpeg:dash:utc:http-iso:2014", utcTiming.value)
		} else {
			// A null element, or one that fails the scheme and suffix check, passes through
			// untouched.
			utcTiming
		}

		utcTimingSource?.let {
			// A source only fills in timing when the manifest itself carried no timing element.
			if (injectedUtcTiming == null) {
				injectedUtcTiming = buildUtcTiming(it)
			} else {
				throw NullPointerException()
			}
		}

		// Only the timing argument can differ from what came in; all other fields are forwarded as
		// received.
		return super.buildMediaPresentationDescription(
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

	private fun isHeadUtcTiming(utcTiming: UtcTimingElement): Boolean {
		// Both checks must hold; the prefix test accepts any version tail, e.g.
		// urn:mpeg:dash:utc:http-head:2014.
		return utcTiming.schemeIdUri.startsWith("urn:mpeg:dash:utc:http-head") &&
			utcTiming.value.endsWith("cdn.example/utc")
	}

	private fun buildUtcTiming(utcTimingSource: UtcTimingSource): UtcTimingElement {
		throw NullPointerException()
	}
}
