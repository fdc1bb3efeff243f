/*
 * Carries one tracked event with its session and media offsets in seconds and a free-form value,
 * and formats it for reading.
 */
package app.tracking.model

class TrackingEventData(
    val eventType: EventType,
    val sessionOffsetSec: Int,
    val mediaOffsetSec: Long,
    val value: String
) {
    override fun toString(): String {

        // Appends kbps to non-empty values of other event types: PLAYING with "1500" shows
        // "1500kbps", while an empty value stays empty.
        val modifiedValue = when (eventType) {
            EventType.ERROR -> value
            EventType.SUBTITLE_TRACK_CHANGED, EventType.AUDIO_TRACK_CHANGED -> value
            else -> if (value.isNotEmpty()) "${value}kbps" else value
        }

        return "TrackingEventData(eventType=${eventType.name}, " +
                "sessionOffsetSec=${sessionOffsetSec}s, " +
                "mediaOffsetSec=${mediaOffsetSec}s, " +
                "value=$modifiedValue" +
                ")"
    }
}
