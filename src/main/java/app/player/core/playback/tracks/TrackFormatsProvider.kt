/*
 * Turns the player's mapped tracks into a flat list of TrackFormat options with selection flags,
 * and hands that list to onTrackFormatsChanged each time the tracks change. onTracksChanged drives
 * the flow: it clears adaptiveVideoSelected, builds every video, audio and text track from the
 * track selector's mapped info, then reads the player's current selections, which may set that
 * flag. Only when the list is not empty does it append an auto video option and a text off option
 * and mark entries selected by matching names. The adaptiveVideoSelected field is shared between
 * these steps, so their order matters.
 */
package app.player.core.playback.tracks

import player.util.PlayerLog
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection

/**
 * A class which is providing a List of TrackFormats.
 */
internal class TrackFormatsProvider(private val exoPlayer: ExoPlayer,
                                    private val trackSelector: DefaultTrackSelector,
                                    private val onTrackFormatsChanged: (List<TrackFormat>) -> Unit) : Player.Listener {
    /**
     * Query the track format options from the ExoPlayer.
     */
    fun getTrackFormats(): MutableList<TrackFormat> {
        val trackFormats: MutableList<TrackFormat> = mutableListOf()

        // Entries come out grouped by type in the map's insertion order: video, then audio, then
        // text. Renderer types other than these three are ignored.
        getTrackGroupMap().forEach { (type, list) ->
            when (type) {
                TRACK_TYPE_VIDEO -> {
                    // Indices hold the (group, track) position inside the renderer, which is not
                    // itself recorded.
                    list.forEach { (format, supported, indices) ->
                        val entry = TrackFormat.VideoFormat.FixedVideoFormat(
                                format.id,
                                width = format.width,
                                height = format.height,
                                bitrate = format.bitrate,
                                supported = supported,
                                indices = indices)

                        trackFormats.add(entry)
                    }
                }
                TRACK_TYPE_AUDIO -> {
                    // A missing language or label becomes an empty string to fill the non-null
                    // fields.
                    list.forEach { (format, supported, indices) ->
                        val entry = TrackFormat.AudioFormat(
                                format.id,
                                language = format.language ?: "",
                                label = format.label ?: "",
                                bitrate = format.bitrate,
                                supported = supported,
                                indices = indices)

                        trackFormats.add(entry)
                    }
                }
                TRACK_TYPE_TEXT -> {
                    list.forEach { (format, supported, indices) ->
                        val entry = TrackFormat.TextFormat.LabeledTextFormat(
                                format.id,
                                language = format.language ?: "",
                                label = format.label ?: "",
                                supported = supported,
                                indices = indices)

                        trackFormats.add(entry)
                    }
                }
            }
        }
        return trackFormats
    }

    /**
     * Generate a map of (TrackType, TrackInfo) entries based on the available tracks in exoPlayer.
     */
    private fun getTrackGroupMap(): MutableMap<Int, MutableList<Triple<Format, Boolean, Pair<Int, Int>>>> {
        // All three keys exist up front, so they are present even without mapped info;
        // mutableMapOf keeps insertion order, which fixes the order of the output list.
        val trackGroups = mutableMapOf(
                TRACK_TYPE_VIDEO to mutableListOf<Triple<Format, Boolean, Pair<Int, Int>>>(),
                TRACK_TYPE_AUDIO to mutableListOf<Triple<Format, Boolean, Pair<Int, Int>>>(),
                TRACK_TYPE_TEXT to mutableListOf<Triple<Format, Boolean, Pair<Int, Int>>>(),
        )

        // When this is null, no renderer is visited and every list stays empty.
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        val trackSelectionParameters = trackSelector.parameters

        PlayerLog.debug(TAG, "getTracks() parameters: max: ${trackSelectionParameters.maxVideoWidth}x${trackSelectionParameters.maxVideoHeight}:${trackSelectionParameters.maxVideoBitrate}")

        mappedTrackInfo?.let { info ->
            for (i in 0 until info.rendererCount) {
                val rendererTrackGroups = info.getTrackGroups(i)
                // Renderer types are ExoPlayer track type values. Several renderers of one type
                // append to the same list, and other types get their own list through getOrPut.
                val trackType = exoPlayer.getRendererType(i)
                val trackEntries = getFormatsFromGroup(i, rendererTrackGroups)
                trackGroups.getOrPut(trackType) { mutableListOf() }.addAll(trackEntries)
            }
        }
        return trackGroups
    }

    /**
     * Query for the various formats.
     *
     * @param trackGroups TrackGroupArray
     */
    private fun getFormatsFromGroup(rendererIndex: Int, trackGroups: TrackGroupArray?) =
            mutableListOf<Triple<Format, Boolean, Pair<Int, Int>>>().apply {
                // A null group array yields no iterations and so an empty list.
                for (groupIndex in 0 until (trackGroups?.length ?: 0)) {
                    trackGroups?.get(groupIndex)?.also { trackGroup ->
                        for (trackIndex in 0 until trackGroup.length) {
                            val format = trackGroup.getFormat(trackIndex)
                            PlayerLog.debug(TAG, "getFormatsFromTrackGroups groupIndex=$groupIndex, trackIndex=$trackIndex $format")
                            // A null result falls back to C.FORMAT_UNSUPPORTED_TYPE.
                            val trackState = trackSelector.currentMappedTrackInfo
                                    ?.getTrackSupport(rendererIndex, groupIndex, trackIndex) ?: C.FORMAT_UNSUPPORTED_TYPE

                            // only C.FORMAT_HANDLED counts as supported
                            val supported = trackState == C.FORMAT_HANDLED
                            // Null formats are skipped; the kept ones still record their original
                            // positions.
                            if (format != null) {
                                add(Triple(format, supported, Pair(groupIndex, trackIndex)))
                            }
                        }
                    }
                }
            }

    /**
     * Parse the selected formats from the tracks.
     */
    private fun getSelectedFormats(trackSelections: TrackSelectionArray): List<Format> {
        val formatList: MutableList<Format> = mutableListOf()

        // Only the first format of each non-empty selection is taken, so an adaptive selection
        // contributes the one format at its index 0, not every format it may switch between.
        for (selection: TrackSelection? in trackSelections.all) {

            if (selection == null || selection.length() == 0) {
                continue
            }

            selection.getFormat(0).also { format ->
                if (MimeTypes.isVideo(format.sampleMimeType) && selection is AdaptiveTrackSelection) {
                    adaptiveVideoSelected = true
                }
                PlayerLog.debug(TAG, "onTracksChanged  selected format: $format")
                formatList.add(format)
            }
        }
        return formatList
    }

    /**
     * Reset at the start of onTracksChanged and only ever set to true while the selected formats are
     * read.
     */
    private var adaptiveVideoSelected = false

    /**
     * Names follow the same id fallback rules as getTrackFormats, so a selected format and its
     * listed track get equal names, which updateSelection matches on. Formats of other types
     * become null and are dropped by mapNotNull.
     */
    private fun toTrackFormats(trackSelections: TrackSelectionArray): List<TrackFormat> =
            getSelectedFormats(trackSelections).mapNotNull {
                when (MimeTypes.getTrackType(it.sampleMimeType)) {
                    TRACK_TYPE_AUDIO -> {
                        TrackFormat.AudioFormat(
                                it.id,
                                language = it.language ?: "",
                                label = it.label ?: "",
                                bitrate = it.bitrate
                        )
                    }
                    TRACK_TYPE_VIDEO -> {
                        TrackFormat.VideoFormat.FixedVideoFormat(
                                it.id,
                                width = it.width,
                                height = it.height,
                                bitrate = it.bitrate
                        )
                    }
                    TRACK_TYPE_TEXT -> {
                        TrackFormat.TextFormat.LabeledTextFormat(
                                it.id,
                                language = it.language ?: "",
                                label = it.label ?: ""
                        )
                    }
                    else -> null
                }
            }

    private fun addAutoOption(tracks: MutableList<TrackFormat>) {
        val videoFormats = tracks.filterIsInstance<TrackFormat.VideoFormat>()
        if (videoFormats.isNotEmpty()) {

            // Sorted tallest first, so index 0 is the tallest track; for example, heights 480,
            // 1080 and 720 give 1080, and the auto option takes that track's width and height as
            // its limits.
            val highestVideoOption = videoFormats.sortedWith(HeightComparator())[0]
            val autoOption = TrackFormat.VideoFormat.AutoVideoFormat(highestVideoOption.width, highestVideoOption.height)
            autoOption.selected = adaptiveVideoSelected

            // Appended after the text entries, so it is the last video entry in the list.
            tracks.add(autoOption)
        }
    }

    /**
     * True when at least one TextFormat is in the list; the callers pass the selected formats.
     */
    fun hasTextFormats(formatList: List<TrackFormat>): Boolean {
        return formatList.filterIsInstance<TrackFormat.TextFormat>().isNotEmpty()
    }

    private fun addTextOffOption(tracks: MutableList<TrackFormat>, formatList: List<TrackFormat>) {
        // The off option is added whenever the list is non-empty, and it starts selected only if
        // no text format is among the current selections.
        TrackFormat.TextFormat.EmptyTextFormat().let {
            it.selected = !hasTextFormats(formatList)
            tracks.add(it)
        }
    }

    private fun updateSelection(tracks: List<TrackFormat>, formatList: List<TrackFormat>) {
        // Selection is decided by name equality alone, so tracks that share a name are all marked.
        val selectedFormatNameList = formatList.map { it.name }

        // When an adaptive video selection was flagged, video flags, including the auto option's, are
        // left unchanged.
        if (!adaptiveVideoSelected) {
            // AutoVideoFormat is also a VideoFormat, so in this branch its flag is recomputed by
            // name and cleared unless a selected format is named auto.
            tracks.filterIsInstance<TrackFormat.VideoFormat>().forEach { track ->
                track.selected = selectedFormatNameList.any { it == track.name }
            }
        }

        // Audio flags are always recomputed.
        tracks.filterIsInstance<TrackFormat.AudioFormat>().forEach { track ->
            track.selected = selectedFormatNameList.any { it == track.name }
        }

        // When no text format is selected, text flags keep their initial values: the off option
        // stays true from addTextOffOption and the labeled tracks stay false.
        if (hasTextFormats(formatList)) {
            // text tracks are only updated when a text format is among the selected formats

            tracks.filterIsInstance<TrackFormat.TextFormat>().forEach { track ->
                track.selected = selectedFormatNameList.any { it == track.name }
            }
        }
    }

    /**
     * The Tracks argument is not read; all data comes from the track selector and
     * exoPlayer.currentTrackSelections.
     */
    override fun onTracksChanged(tracks: Tracks) {
        PlayerLog.debug(TAG, "onTracksChanged")

        // Cleared first, so a flag from an earlier call cannot carry into this one.
        adaptiveVideoSelected = false

        val trackFormats = getTrackFormats()

        // With no tracks, the callback receives the empty list, without auto or off options.
        if (trackFormats.isNotEmpty()) {
            // Must run before addAutoOption and updateSelection, because it sets
            // adaptiveVideoSelected, which both read.
            val formatList = toTrackFormats(exoPlayer.currentTrackSelections)
            addAutoOption(trackFormats)
            addTextOffOption(trackFormats, formatList)
            updateSelection(trackFormats, formatList)
        }

        // Invoked on every track change, including the empty case.
        onTrackFormatsChanged(trackFormats)
    }

    /**
     * Compares VideoFormats by height, highest first.
     */
    internal class HeightComparator : Comparator<TrackFormat.VideoFormat> {
        /**
         * Arguments are swapped for descending order; for example, heights 720 and 1080 give a
         * positive result, placing 1080 first.
         */
        override fun compare(f1: TrackFormat.VideoFormat, f2: TrackFormat.VideoFormat): Int {
            return f2.height.compareTo(f1.height)
        }
    }

    companion object {
        private const val TAG = "TrackFormatsProvider"
        /**
         * These equal ExoPlayer's audio, video and text track type constants, so they can be
         * compared with the results of getRendererType and MimeTypes.getTrackType.
         */
        private const val TRACK_TYPE_AUDIO = 1
        private const val TRACK_TYPE_VIDEO = 2
        private const val TRACK_TYPE_TEXT = 3
    }
}
