/*
 * Builds the labels users see for video, audio and subtitle tracks, and picks which video tracks
 * to offer. describeTrack dispatches by format. Video gets a height label or the adaptive label.
 * Audio and text get a language name, taken from a LanguageConfig when one is given and otherwise
 * from string resources or the platform's locale names. Every language path capitalizes the first
 * letter using the root locale.
 */
package app.playback.media

import android.content.Context
import app.config.LanguageConfig
import app.player.core.playback.tracks.TrackFormat
import app.player.core.playback.tracks.TrackFormat.TextFormat
import app.player.core.playback.tracks.TrackFormat.VideoFormat
import com.tvp.vodtv.mobile.R
import java.util.Locale

/**
 * Only the part of each config key before the first underscore is lowercased and compared with
 * name as given. So key "pl_PL" matches "pl" but not "PL". With no match, the name itself is
 * returned.
 */
internal fun matchLanguageName(name: String, config: LanguageConfig): String =
    config.languages.entries.firstOrNull { (key, _) ->
        key.split('_').first().lowercase() == name
    }?.value ?: name

/**
 * Keeps one fixed track per height, the one with the highest bitrate at that height, and orders
 * the kept tracks by ascending bitrate. The first automatic track, if any, goes in front. Fixed
 * tracks with a null height form one group. For example, 720p at 2 and 3 Mbps plus 480p at 1 Mbps
 * give [auto, 480p@1, 720p@3]. Other format kinds are dropped.
 */
internal fun List<TrackFormat>.selectBestTracks(): List<TrackFormat> {
    val trackList: MutableList<VideoFormat> = mutableListOf()
    val trackMap = mutableMapOf<Int?, MutableList<VideoFormat.FixedVideoFormat>>()
    filterIsInstance<VideoFormat.FixedVideoFormat>().forEach { track ->
        trackMap.getOrPut(track.height) { mutableListOf() }.add(track)
    }
    trackMap.forEach {
        it.value.maxByOrNull { it.bitrate }?.let { trackList.add(it) }
    }

    if (trackList.size > 1) {
        trackList.sortBy { it.bitrate }
    }

    filterIsInstance<VideoFormat.AutoVideoFormat>().firstOrNull()?.let {
        trackList.add(0, it)
    }
    return trackList
}

/**
 * Returns the original track label when [languageCode] is "und",
 * otherwise [languageCode] with its first letter capitalised.
 */
internal fun formatLanguageName(context: Context, languageCode: String): String {
    if (languageCode.lowercase() == "und") {
        return context.getString(R.string.player_settings_original_track)
    } else {
        if (languageCode.isEmpty()) {
            return languageCode
        }
        return languageCode[0].run {
            if (isLowerCase()) {
                titlecase(Locale.ROOT)
            } else {
                toString()
            }
        } + languageCode.substring(1)
    }
}

internal fun subtitleLabel(track: TextFormat, context: Context): String {
    val language: String = when (track) {
        is TextFormat.EmptyTextFormat -> return context.getString(R.string.disabled_subtitles_label)
        is TextFormat.LabeledTextFormat -> {
            // The code is turned into a language name in the device's current locale, so "de" on
            // an English device gives "German".
            Locale(track.language).run { getDisplayLanguage(context.currentLocale()) }
        }
    }

    // making first char capital and presenting for user
    return if (language.isEmpty()) {
        language
    } else {
        language[0].run {
            if (isLowerCase()) {
                titlecase(Locale.ROOT)
            } else {
                toString()
            }
        } + language.substring(1)
    }
}

internal fun subtitleLabelFromTrack(track: TextFormat, config: LanguageConfig): String {
    val language: String = when (track) {
        is TextFormat.EmptyTextFormat -> return config.languageNone
        is TextFormat.LabeledTextFormat -> {
            track.language.let { matchLanguageName(it, config) }
        }
    }

    // making first char capital and presenting for user
    return if (language.isEmpty()) {
        language
    } else {
        language[0].run {
            if (isLowerCase()) {
                titlecase(Locale.ROOT)
            } else {
                toString()
            }
        } + language.substring(1)
    }
}

internal fun qualityLabel(track: VideoFormat, context: Context): String =
    when (track) {
        is VideoFormat.AutoVideoFormat -> context.getString(R.string.auto_adaptive_label)
        is VideoFormat.FixedVideoFormat -> "${track.height}p"
    }

internal fun TrackFormat.describeTrack(ctx: Context, config: LanguageConfig?): String = when (this) {
    is VideoFormat -> qualityLabel(this, ctx)
    is TrackFormat.AudioFormat -> {
        // The language code is read from language, then label. With neither, "und" yields the
        // original-track label.
        val code = when {
            language.isNotEmpty() -> language
            label.isNotEmpty() -> label
            else -> "und"
        }
        // With a config, "und" maps to config.languageUnd; without one, it maps to the
        // original-track string resource.
        if (config != null) resolveLanguageLabel(config, code) else formatLanguageName(ctx, code)
    }
    is TextFormat -> if (config != null) subtitleLabelFromTrack(this, config) else subtitleLabel(this, ctx)
}

internal fun resolveLanguageLabel(config: LanguageConfig, code: String): String =
    if (code.lowercase() == "und") {
        config.languageUnd
    } else {
        if (code.isEmpty()) code else code[0].run {
            if (isLowerCase()) titlecase(Locale.ROOT) else toString()
        } + code.substring(1)
    }
