package player.progress

import java.util.concurrent.TimeUnit

class PlaybackProgressTracker : AbstractProgressTracker() {
	fun trackProgress(progressListener: PlaybackProgressListener, interval: Long, timeUnit: TimeUnit) {
		// Ticks with no player or no playback window are skipped, not reported.
		start(interval, timeUnit) { player ->
			player?.playbackWindow?.let { playbackWindow -> progressListener.onProgress(playbackWindow) }
		}
	}
}
