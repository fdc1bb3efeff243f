package app.player.session

import app.player.ExoPlayerSdk
import app.tracking.model.EventType
import app.tracking.model.TrackingConfig2
import app.tracking.model.TrackingEventData
import player.util2.PlayerLog
import player.util2.TimelinePositionUtil

import g.g.b.b.c3
import g.g.b.b.e4.g1
import g.g.b.b.e4.k0
import g.g.b.b.g4.y
import g.g.b.b.j2
import g.g.b.b.j4.z
import g.g.b.b.v3.o1
import g.g.b.b.x3.j_2

class PlaybackTracker(
    sessionConfig: TrackingConfig2,
    private val player: c3?,
    private val playerReleaseCallback: () -> Unit
) : o1 {

    private var lastEvent: TrackingEventData? = null
    private var playing = false
    private var bitrateKbps: Int? = null
    private val sessionId = sessionConfig.sessionId
    private var startTimeMs = System.currentTimeMillis()
    private var chosenFormats = mutableListOf<ChosenFormats>()

    data class ChosenFormats(val format: j2, var isEnabled: Boolean, var language: String?)

    companion object {
        val TAG: String = PlaybackTracker::class.java.simpleName
    }

    /**
     * Truncates, so 2999 ms gives 2.
     */
    fun getElapsedSeconds() = ((System.currentTimeMillis() - startTimeMs) / 1000).toInt()

    fun buildChosenFormats(trackSelections: y): MutableList<ChosenFormats> {
        return trackSelections.a()
            .filterNotNull()
            .filter { it.length() != 0 }
            .map { ChosenFormats(it.f(0), it.k(0) != -1, it.f(0).f) }
            .toMutableList()
    }

    fun handlePlaybackState(eventTime: o1.a, state: Int, playWhenReady: Boolean) {
        when (state) {
            // idle
            1 -> {
                // An idle state before any recorded event, such as at startup, produces no
                // STOPPED.
                lastEvent?.let { addEvent(EventType.STOPPED, eventTime) }
            }

            // ended
            4 -> {
                addEvent(EventType.COMPLETED, eventTime)
            }

            // ready
            3 -> {
                when {
                    playWhenReady -> addEvent(EventType.PLAYING, eventTime)
                    // PAUSED is sent only when leaving play, and the flag is updated afterwards.
                    playing -> addEvent(EventType.PAUSED, eventTime)
                }
                playing = playWhenReady
            }

            // buffering
            2 -> {
                // Consecutive buffering states produce one BUFFERING event.
                if (lastEvent?.eventType != EventType.BUFFERING) {
                    addEvent(EventType.BUFFERING, eventTime)
                }
            }
        }
    }

    fun updateSubtitleTracks(list: List<ChosenFormats>, eventTime: o1.a) {
        // track type 3 is text
        list.filter { z.l(it.format.o) == 3 }.map {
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

    override fun F(eventTime: o1.a) {
        addEvent(EventType.SEEKING, eventTime)
    }

    override fun b0(eventTime: o1.a) {
        // No STOPPED after a terminal event, so release does not repeat it.
        if (lastEvent?.eventType !in arrayOf(EventType.STOPPED, EventType.COMPLETED, EventType.CLOSED)) {
            addEvent(EventType.STOPPED, eventTime)
        }
        playerReleaseCallback()
    }

    fun finalize() {
        if (lastEvent?.eventType != EventType.STOPPED) {
            recordEvent(
                TrackingEventData(
                    eventType = EventType.CLOSED,
                    timestampUTCSec = getElapsedSeconds(),
                    mediaOffsetSec = lastEvent?.mediaOffsetSec ?: 0L,
                    title = "$bitrateKbps"
                )
            )
        }
    }

    override fun h0(eventTime: o1.a, trackGroups: g1, trackSelections: y) {

        // The first call sets the baseline; later calls report only differences from it.
        if (chosenFormats.isEmpty()) {
            val dummy = j2.b_2()
                .e0("text/vtt")
                .V("")
                .E()
            chosenFormats = buildChosenFormats(trackSelections)

            // Without a chosen format sharing the placeholder's o value, a disabled placeholder is
            // added so the first report still has a subtitle entry.
            if (chosenFormats.filter { it.format.o == dummy.o }.isEmpty()) {
                chosenFormats.add(ChosenFormats(dummy, false, ""))
            }

            updateSubtitleTracks(chosenFormats, eventTime)
        } else {
            val currentChosenFormats = buildChosenFormats(trackSelections)
            // Equality uses all three ChosenFormats fields, so the same format with a changed
            // isEnabled or language shows up here as added.
            val enabledFormats = currentChosenFormats.filter { chosenFormats.contains(it).not() }.toList()
            val disabledFormats = chosenFormats.filter { currentChosenFormats.contains(it).not() }.toList()
            // These entries came from the previous list; clearing isEnabled makes them report "-1"
            // if they are the ones sent below.
            disabledFormats.forEach { it.isEnabled = false }
            chosenFormats = currentChosenFormats
            // Newly chosen formats are reported when there are any; otherwise only the dropped
            // ones are reported.
            updateSubtitleTracks(if (enabledFormats.isNotEmpty()) enabledFormats else disabledFormats, eventTime)
        }
    }

    override fun k0(eventTime: o1.a, mediaLoadData: k0) {
        if (mediaLoadData.b != 2) return
        val bitrate = mediaLoadData.c?.k ?: 0
        // For example, 2500000 gives 2500.
        bitrateKbps = bitrate / 1000
        addEvent(EventType.VIDEO_TRACK_CHANGED, eventTime)
    }

    override fun p(player: c3, events: o1.b_2) {
        // 4: playback state changed, 5: play when ready changed
        val eventTime = when {
            // When both flags are set, the state-change time is used; one call handles the batch.
            events.a(4) -> events.b(4)
            events.a(5) -> events.b(5)
            else -> return
        }
        handlePlaybackState(eventTime, player.playbackState, player.H())
    }

    override fun q0(eventTime: o1.a, format: j2, decoderReuse: j_2?) {
        addEvent(EventType.AUDIO_TRACK_CHANGED, eventTime, format.f ?: "")
    }

    fun reportError(errorCode: Int) {
        val position = if (player == null) {
            0L
        } else {
            player.run {
                TimelinePositionUtil.getAbsolutePosition(y(), currentPosition)
            }
        }
        val event = TrackingEventData(
            eventType = EventType.ERROR,
            timestampUTCSec = getElapsedSeconds(),
            mediaOffsetSec = position,
            title = errorCode.toString()
        )
        recordEvent(event)
    }

    fun recordEvent(event: TrackingEventData) {
        ExoPlayerSdk.instance.trackEvent(event, sessionId)
        lastEvent = event
    }

    /**
     * The default reads bitrateKbps at each call, so the latest video bitrate is used.
     */
    fun addEvent(type: EventType, eventTime: o1.a, detail: String? = "", bitrateValue: Int? = bitrateKbps ?: 0) {
        PlayerLog.debug(TAG, "Add tracking event: ${type.name}")

        // Milliseconds to whole seconds, e.g. 90500 gives 90.
        val absolutePosition = TimelinePositionUtil.getEventAbsolutePosition(eventTime) / 1000
        val bitrate = when {
            // A non-empty detail wins; a zero bitrate leaves the title empty.
            detail.isNullOrEmpty().not() -> detail!!
            bitrateValue != 0 -> "$bitrateValue"
            else -> ""
        }

        val event = TrackingEventData(
            eventType = type,
            timestampUTCSec = getElapsedSeconds(),
            mediaOffsetSec = absolutePosition,
            title = bitrate
        )
        PlayerLog.debug(TAG, "Add tracking event: ${type.name} mediaOffsetSec: $absolutePosition")

        recordEvent(event)
    }
}
