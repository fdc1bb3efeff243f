package app.player.time

import java.util.Date

/**
 * Returns difference between date and current time in milliseconds.
 * If date already passed, returned difference would be negative.
 */
fun Date.millisFromNow(): Long = this.time - TimeProvider.currentCalendar().timeInMillis
