/*
 * Estimates server time by adding the monotonic time since the last sync to the synced value, and
 * falls back to the device clock until setServerTime is called.
 */
package app.servertime

import android.os.SystemClock

class ServerTimeStore {
    private var serverTimeBase: Long? = null
    private var elapsedBase: Long? = null

    fun getAdjustedTime(): Long {
        val base = serverTimeBase
        val elapsed = elapsedBase
        return if (base != null && elapsed != null) {
            // Synced 1_000_000 at elapsed 5_000, read at elapsed 8_000: 8_000 - 5_000 + 1_000_000
            // = 1_003_000.
            SystemClock.elapsedRealtime() - elapsed + base
        } else {
            System.currentTimeMillis()
        }
    }

    fun setServerTime(serverTime: Long) {
        serverTimeBase = serverTime
        elapsedBase = SystemClock.elapsedRealtime()
    }
}
