/*
 * Turns ExoPlayer analytics callbacks into tracking events for one session and sends each one
 * through ExoPlayerSdk.trackEvent with the session id. Playback state changes, seeks, track and
 * format changes, errors and player release each become an event. Each event carries the seconds
 * since this tracker was created and a media position in seconds. lastEvent is the shared state
 * that collapses repeated buffering and decides whether release or finalize still need a closing
 * event. chosenFormats keeps the previous track selection so that later track changes can be
 * reported as differences.
 */
package app.player.session

import app.player.ExoPlayerSdk
import app.tracking.model.EventType
import app.tracking.model.TrackingSessionConfig
import app.tracking.model.TrackingEventData
import player.util.PlayerLog
import player.util.TimelinePositionUtil

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation

class PlaybackTracker(
    sessionConfig: TrackingSessionConfig,
    private val player: ExoPlayer?,
    private val playerReleaseCallback: () -> Unit
) : AnalyticsListener {

    /**
     * Set only in recordEvent, so it always holds the most recently sent event.
     */
    private var lastEvent: TrackingEventData? = null
    private var playing = false
    /**
     * Stays null until the first video format change; addEvent then uses it as the default value,
     * treating null as 0.
     */
    private var bitrateKbps: Int? = null
    private val sessionId = sessionConfig.sessionId
    private var startTimeMs = System.currentTimeMillis()
    private var chosenFormats = mutableListOf<ChosenFormats>()

    data class ChosenFormats(val format: Format, var isEnabled: Boolean, var language: String?)

    companion object {
        val TAG: String = PlaybackTracker::class.java.simpleName
    }

    /**
     * Integer division truncates, so 2999 ms since creation gives 2.
     */
    fun getElapsedSeconds() = ((System.currentTimeMillis() - startTimeMs) / 1000).toInt()

    /**
     * Keeps each non-null, non-empty selection's first format; isEnabled is true when index 0 of
     * its track group is among the selected tracks.
     */
    fun buildChosenFormats(trackSelections: TrackSelectionArray): MutableList<ChosenFormats> {
        return trackSelections.all
            .filterNotNull()
            .filter { it.length() != 0 }
            .map { ChosenFormats(it.getFormat(0), it.indexOf(0) != -1, it.getFormat(0).language) }
            .toMutableList()
    }

    /**
     * IDLE sends STOPPED only if some event was already sent. READY sends PLAYING whenever
     * playWhenReady is true, and PAUSED only when it was playing before. For example, two READY
     * calls with playWhenReady false after playing give one PAUSED and then nothing.
     */
    fun handlePlaybackState(eventTime: AnalyticsListener.EventTime, state: Int, playWhenReady: Boolean) {
        when (state) {
            Player.STATE_IDLE -> {
                lastEvent?.let { addEvent(EventType.STOPPED, eventTime) }
            }

            Player.STATE_ENDED -> {
                addEvent(EventType.COMPLETED, eventTime)
            }

            Player.STATE_READY -> {
                when {
                    playWhenReady -> addEvent(EventType.PLAYING, eventTime)
                    playing -> addEvent(EventType.PAUSED, eventTime)
                }
                playing = playWhenReady
            }

            Player.STATE_BUFFERING -> {
                // Consecutive buffering states send one event until some other event is recorded.
                if (lastEvent?.eventType != EventType.BUFFERING) {
                    addEvent(EventType.BUFFERING, eventTime)
                }
            }
        }
    }

    /**
     * An enabled track with a null language passes an empty detail, which addEvent then replaces
     * with the bitrate if that is non-zero; a disabled track reports "-1".
     */
    fun updateSubtitleTracks(list: List<ChosenFormats>, eventTime: AnalyticsListener.EventTime) {
        list.filter { MimeTypes.getTrackType(it.format.sampleMimeType) == C.TRACK_TYPE_TEXT }.map {
            addEvent(
                EventType.SUBTITLE_TRACK_CHANGED,
                eventTime,
                if (it.isEnabled)
                    (it.language ?: "")
                else
                    "-1"
            )
        }
    }

    override fun onSeekStarted(eventTime: AnalyticsListener.EventTime) {
        addEvent(EventType.SEEKING, eventTime)
    }

    override fun onPlayerReleased(eventTime: AnalyticsListener.EventTime) {
        // The release callback runs even when no STOPPED event is sent.
        if (lastEvent?.eventType !in arrayOf(EventType.STOPPED, EventType.COMPLETED, EventType.CLOSED)) {
            addEvent(EventType.STOPPED, eventTime)
        }
        playerReleaseCallback()
    }

    fun finalize() {
        // Unlike release, a COMPLETED session still gets CLOSED here; with no EventTime available,
        // the last event's media offset is reused.
        if (lastEvent?.eventType !in arrayOf(EventType.STOPPED, EventType.CLOSED)) {
            recordEvent(
                TrackingEventData(
                    eventType = EventType.CLOSED,
                    sessionOffsetSec = getElapsedSeconds(),
                    mediaOffsetSec = lastEvent?.mediaOffsetSec ?: 0L,
                    value = bitrateKbps?.toString() ?: ""
                )
            )
        }
    }

    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {
        val trackSelections = player?.currentTrackSelections ?: return

        // On the first call every text track is reported, so at least one subtitle entry is always
        // sent.
        if (chosenFormats.isEmpty()) {
            val placeholder = Format.Builder()
                .setSampleMimeType("text/vtt")
                .setLanguage("")
                .build()
            chosenFormats = buildChosenFormats(trackSelections)

            // Without a chosen format sharing the placeholder's sampleMimeType, a disabled placeholder is
            // added so the first report still has a subtitle entry.
            if (chosenFormats.filter { it.format.sampleMimeType == placeholder.sampleMimeType }.isEmpty()) {
                chosenFormats.add(ChosenFormats(placeholder, false, ""))
            }

            updateSubtitleTracks(chosenFormats, eventTime)
        } else {
            val currentChosenFormats = buildChosenFormats(trackSelections)
            // Comparison uses data class equality on format, isEnabled and language, so an entry
            // whose enabled flag flips counts as both new and gone.
            val enabledFormats = currentChosenFormats.filter { chosenFormats.contains(it).not() }.toList()
            val disabledFormats = chosenFormats.filter { currentChosenFormats.contains(it).not() }.toList()
            // Marks the entries from the previous list, and these are reported only when no new
            // entry appeared.
            disabledFormats.forEach { it.isEnabled = false }
            chosenFormats = currentChosenFormats
            updateSubtitleTracks(if (enabledFormats.isNotEmpty()) enabledFormats else disabledFormats, eventTime)
        }
    }

    override fun onDownstreamFormatChanged(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
        if (mediaLoadData.trackType != C.TRACK_TYPE_VIDEO) return
        val bitrate = mediaLoadData.trackFormat?.bitrate ?: 0
        // For example, 2,500,000 bps becomes 2500; a missing format gives 0, which addEvent treats
        // as no value.
        bitrateKbps = bitrate / 1000
        addEvent(EventType.VIDEO_TRACK_CHANGED, eventTime)
    }

    override fun onEvents(player: Player, events: AnalyticsListener.Events) {
        // Batches without a state or play-when-ready change are ignored, and the player's current
        // state is used rather than each event's own state.
        val eventTime = when {
            events.contains(AnalyticsListener.EVENT_PLAYBACK_STATE_CHANGED) -> events.getEventTime(AnalyticsListener.EVENT_PLAYBACK_STATE_CHANGED)
            events.contains(AnalyticsListener.EVENT_PLAY_WHEN_READY_CHANGED) -> events.getEventTime(AnalyticsListener.EVENT_PLAY_WHEN_READY_CHANGED)
            else -> return
        }
        handlePlaybackState(eventTime, player.playbackState, player.playWhenReady)
    }

    override fun onAudioInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuse: DecoderReuseEvaluation?) {
        addEvent(EventType.AUDIO_TRACK_CHANGED, eventTime, format.language ?: "")
    }

    fun reportError(errorCode: Int) {
        val position = if (player == null) {
            0L
        } else {
            player.run {
                // The absolute position is in milliseconds and is turned into whole seconds.
                TimelinePositionUtil.getAbsolutePosition(currentTimeline, currentPosition) / 1000
            }
        }
        val event = TrackingEventData(
            eventType = EventType.ERROR,
            sessionOffsetSec = getElapsedSeconds(),
            mediaOffsetSec = position,
            value = errorCode.toString()
        )
        recordEvent(event)
    }

    fun recordEvent(event: TrackingEventData) {
        ExoPlayerSdk.trackEvent(event, sessionId)
        lastEvent = event
    }

    /**
     * The bitrateValue default is evaluated at call time. The value is the detail if it is
     * non-empty, otherwise a non-zero bitrate, otherwise empty. For example, detail "" with
     * bitrate 2500 gives "2500".
     */
    fun addEvent(type: EventType, eventTime: AnalyticsListener.EventTime, detail: String? = "", bitrateValue: Int? = bitrateKbps ?: 0) {
        PlayerLog.debug(TAG, "Add tracking event: ${type.name}")

        val absolutePosition = TimelinePositionUtil.getEventAbsolutePosition(eventTime) / 1000
        val eventValue = when {
            detail.isNullOrEmpty().not() -> detail!!
            bitrateValue != 0 -> "$bitrateValue"
            else -> ""
        }

        val event = TrackingEventData(
            eventType = type,
            sessionOffsetSec = getElapsedSeconds(),
            mediaOffsetSec = absolutePosition,
            value = eventValue
        )
        PlayerLog.debug(TAG, "Add tracking event: ${type.name} mediaOffsetSec: $absolutePosition")

        recordEvent(event)
    }
}
