package player.progress

import java.util.concurrent.TimeUnit

class PlaybackProgressTracker : AbstractProgressTracker() {
	fun trackProgress(progressListener: PlaybackProgressListener, interval: Long, timeUnit: TimeUnit) {
		// Ticks with no player or no tracks are skipped, not reported.
		start(interval, timeUnit) { player ->
			player?.tracks?.let { tracks -> progressListener.onProgress(tracks) }
		}
	}
}
