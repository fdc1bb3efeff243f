package player.util

import android.util.Log

/**
 * Sends errors and warnings to Android's Log with an optional throwable, while debug calls drop
 * their message.
 */
object PlayerLog {
	fun debug(tag: String, msg: String) {
		// Debug messages are not logged
	}

	fun error(tag: String, msg: String, e: Throwable?) {
		Log.e(tag, msg, e)
	}

	fun warn(tag: String, msg: String, e: Throwable? = null) {
		Log.w(tag, msg, e)
	}
}
