/*
 * Lists the kinds of tracking event, each tied to a short numeric id.
 */
package app.tracking.model

enum class EventType(private val id: Short) {
    PLAYING(0),
    BUFFERING(1),
    PAUSED(2),
    SEEKING(3),
    VIDEO_TRACK_CHANGED(4),
    COMPLETED(5),
    STOPPED(6),
    CLOSED(7),
    ERROR(8),
    AUDIO_TRACK_CHANGED(9),
    SUBTITLE_TRACK_CHANGED(10);

    /**
     * Renders the numeric id, so PAUSED prints as "2".
     */
    override fun toString(): String {
        return id.toString()
    }
}
