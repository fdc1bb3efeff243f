package player.progress

import com.google.android.exoplayer2.C
import java.util.concurrent.TimeUnit

class PositionTracker : AbstractProgressTracker() {
	fun trackPosition(progressListener: PositionListener, interval: Long, timeUnit: TimeUnit) {
		start(interval, timeUnit) { player ->
			val currentPosition = player?.currentPosition ?: C.TIME_UNSET
			// If player is cleared between the loop check and this read, both positions become
			// C.TIME_UNSET.
			val bufferedPosition = player?.bufferedPosition ?: C.TIME_UNSET
			progressListener.onPosition(currentPosition, bufferedPosition)
		}
	}
}
