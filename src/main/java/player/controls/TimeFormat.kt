/*
 * Turns milliseconds and seconds into clock-style text; Java callers reach formatDuration under
 * the name formatSeconds.
 */
package player.controls

import kotlin.math.absoluteValue

/**
 * Integer division truncates toward zero: 1999 gives 1 and -1999 gives -1.
 */
internal fun Long.millisToSeconds() = this / 1_000

/**
 * Formats a duration given in seconds
 */
@JvmName("formatSeconds") internal fun formatDuration(seconds: Long) = seconds.formatDuration()

internal fun Long.formatDuration(): String {
    // For example, -3725 gives "-1:02:05" and 65 gives "01:05"; hours appear only when nonzero.
    val value = this.absoluteValue
    val seconds = value % 60
    val minutes = value / 60 % 60
    // Hours do not wrap at 24: 90000 gives "25:00:00".
    val hours = value / 3600
    val sign = if (this < 0) "-" else ""
    // Hours are printed unpadded, and minutes are padded to two digits in both forms.
    return if (hours > 0) {
        String.format("$sign%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format("$sign%02d:%02d", minutes, seconds)
    }
}
