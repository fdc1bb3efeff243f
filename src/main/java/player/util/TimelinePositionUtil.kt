/*
 * Converts a playback position into an absolute time by adding the start time of the timeline's
 * first window, with a negative start clamped to zero; an empty timeline adds nothing.
 */
package player.util

import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener

object TimelinePositionUtil {
	fun getAbsolutePosition(timeline: Timeline, position: Long): Long {
		val startPosition = if (timeline.isEmpty) 0L else {
			Timeline.Window().also { timeline.getWindow(timeline.getFirstWindowIndex(false), it) }.run { windowStartTimeMs.coerceAtLeast(0) }
		}

		// startPosition is clamped at zero above, so only a negative position returns 0.
		if (startPosition < 0 || position < 0)
			return 0

		// For example, a windowStartTimeMs of 1000 and a position of 500 give 1500.
		return startPosition + position
	}

	fun getEventAbsolutePosition(eventTime: AnalyticsListener.EventTime): Long = getAbsolutePosition(eventTime.timeline, eventTime.currentPlaybackPositionMs)
}
