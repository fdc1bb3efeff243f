/*
 * Supplies a fresh Calendar set to now, in the default zone and locale.
 */
package app.player.time

import java.util.Calendar

object TimeProvider {
    fun currentCalendar(): Calendar = Calendar.getInstance()
}
