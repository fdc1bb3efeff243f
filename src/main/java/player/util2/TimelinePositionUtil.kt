package player.util2

import g.g.b.b.r3
import g.g.b.b.v3.o1

object TimelinePositionUtil {
	fun getAbsolutePosition(timeline: r3, position: Long): Long {
		val startPosition = if (timeline.t()) 0L else {
			r3.d_2().also { timeline.q(timeline.d(false), it) }.run { k.coerceAtLeast(0) }
		}

		// startPosition is clamped at zero above, so only a negative position returns 0.
		if (startPosition < 0 || position < 0)
			return 0

		return startPosition + position
	}

	fun getAbsolutePosition(eventTime: o1.a): Long = getAbsolutePosition(eventTime.b, eventTime.i)
}
