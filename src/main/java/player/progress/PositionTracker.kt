package player.progress

import java.util.concurrent.TimeUnit

// Reported when a position is not known
private const val TIME_UNSET = -9223372036854775807L

class PositionTracker : AbstractProgressTracker() {
	fun trackPosition(progressListener: PositionListener, interval: Long, timeUnit: TimeUnit) {
		start(interval, timeUnit) { player ->
			val currentPosition = player?.currentPosition ?: TIME_UNSET
			// If player is cleared between the loop check and this read, both positions become
			// TIME_UNSET.
			val bufferedPosition = player?.bufferedPosition ?: TIME_UNSET
			progressListener.onPosition(currentPosition, bufferedPosition)
		}
	}
}
