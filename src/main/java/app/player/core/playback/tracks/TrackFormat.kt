/*
 * Models track choices: audio, fixed or automatic video, and labeled or off text tracks, each with
 * a name, a support flag, optional (group, track) indices and a mutable selected flag. The name is
 * either the given one or derived from the other fields, and matching on it decides which entries
 * are flagged selected.
 */
package app.player.core.playback.tracks

/**
 * Base class for the various type of track formats.
 */
sealed class TrackFormat(
        val name: String,
        val supported: Boolean,
        val indices: Pair<Int, Int>?) {

    /**
     * Without a name, one is derived as a-language-bitrate; for example, language en at 128000
     * gives a-en-128000.
     */
    class AudioFormat(
            name: String?,
            val language: String,
            val label: String = "",
            private val bitrate: Int,
            supported: Boolean = true,
            indices: Pair<Int, Int>? = null) : TrackFormat(name ?: "a-$language-$bitrate", supported, indices)

    /**
     * Width, height and bitrate are open so subclasses supply their own. A missing name becomes
     * v-width-height-bitrate, for example v-1280-720-2000000.
     */
    sealed class VideoFormat(
            name: String?,
            open val width: Int,
            open val height: Int,
            open val bitrate: Int,
            supported: Boolean,
            indices: Pair<Int, Int>?) : TrackFormat(name ?: "v-$width-$height-$bitrate", supported, indices) {

        class FixedVideoFormat(
                name: String?,
                override val width: Int,
                override val height: Int,
                override val bitrate: Int,
                supported: Boolean = true,
                indices: Pair<Int, Int>? = null
        ) : VideoFormat(name, width, height, bitrate, supported, indices)

        /**
         * Named auto, with width and height -1, bitrate 0 and no indices; the real limits are kept
         * in maxWidth and maxHeight.
         */
        class AutoVideoFormat(val maxWidth: Int, val maxHeight: Int) : VideoFormat("auto", -1, -1, 0, true, null)
    }

    sealed class TextFormat(
            name: String?,
            open val language: String,
            open val label: String,
            supported: Boolean,
            indices: Pair<Int, Int>?) : TrackFormat(name ?: "t-$language", supported, indices) {

        class LabeledTextFormat(name: String?,
                                override val language: String,
                                override val label: String = "",
                                supported: Boolean = true,
                                indices: Pair<Int, Int>? = null
        ) : TextFormat(name, language, label, supported, indices)

        /**
         * Represents the option of turning text off and has no indices.
         */
        class EmptyTextFormat : TextFormat("", "", "", true, null)
    }

    /**
     * Starts false and is set after construction, so an entry's flag can be changed later.
     */
    var selected: Boolean = false
}
