/*
 * Repeats a callback on the main thread while a player is attached. Set player before calling
 * start, or start does nothing. stop cancels the scope and clears player, which also ends the
 * loop.
 */
package player.progress

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import player.core.VideoPlayer

abstract class AbstractProgressTracker {
	@Volatile
	var player: VideoPlayer? = null
	private var scope: CoroutineScope? = null

	fun stop() {
		cancelScope()
		player = null
	}

	fun start(interval: Long, timeUnit: TimeUnit, callback: (player: VideoPlayer?) -> Unit) {
		if (player == null)
			return

		scope = CoroutineScope(Dispatchers.Main)

		scope?.let { scope ->
			scope.launch {
				while (player != null && isActive) {
					ensureActive()
					callback(player)
					// The interval is converted to milliseconds, so 1 with SECONDS waits 1000 ms.
					delay(timeUnit.toMillis(interval))
				}
			}
		}
	}

	fun cancelScope() {
		scope?.cancel()
	}
}
