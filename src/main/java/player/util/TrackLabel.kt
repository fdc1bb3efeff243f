/*
 * Builds the label shown for a track in the player settings. Video formats become quality text,
 * audio formats a language name or the stream's own label, and text formats a subtitle language, a
 * label or the disabled-subtitles string. trackLabel is the only public entry point and passes
 * isLabelVisible through to the audio and text cases.
 */
package player.util

import android.content.Context
import player.core.R
import app.player.core.playback.tracks.TrackFormat
import app.player.core.playback.tracks.TrackFormat.AudioFormat
import app.player.core.playback.tracks.TrackFormat.TextFormat
import app.player.core.playback.tracks.TrackFormat.TextFormat.EmptyTextFormat
import app.player.core.playback.tracks.TrackFormat.TextFormat.LabeledTextFormat
import app.player.core.playback.tracks.TrackFormat.VideoFormat
import app.player.core.playback.tracks.TrackFormat.VideoFormat.AutoVideoFormat
import app.player.core.playback.tracks.TrackFormat.VideoFormat.FixedVideoFormat
import java.text.DecimalFormat
import java.util.Locale

/**
 * Allows at most two fractional digits and drops trailing zeros. It uses the default locale's
 * decimal separator, so 2_500_000 bps shows as "2.5" or "2,5".
 */
private val bitrateFormat = DecimalFormat("#.##")

private fun languageLabel(
    format: AudioFormat,
    ctx: Context,
    isLabelVisible: Boolean?
): String {
    // Only true shows the stream's own label; null and false both use the language name. An empty
    // language name falls back to the original-track string.
    return if (isLabelVisible == true) {
        format.label
    } else {
        // Locale names the code in the locale that ctx.getCurrentLocale() returns, so "de" under
        // an English locale gives "German". A code it does not know comes back unchanged, so only
        // an empty code reaches the fallback.
        Locale(format.language).getDisplayLanguage(ctx.getCurrentLocale())
            .ifEmpty { ctx.getString(R.string.player_settings_original_track) }
    }
}

private fun subtitleLabel(
    format: TextFormat,
    ctx: Context,
    isLabelVisible: Boolean?
): String {
    // The when has no else, so as an expression it compiles only while EmptyTextFormat and
    // LabeledTextFormat are the only text formats.
    return when (format) {
        is EmptyTextFormat -> ctx.getString(R.string.settings_disabledSubtitlesLabel)
        is LabeledTextFormat -> {
            if (isLabelVisible == true) {
                format.label
            } else {
                // An empty language code gives an empty label here.
                Locale(format.language).getDisplayLanguage(ctx.getCurrentLocale())
            }
        }
    }
}

private fun qualityLabel(format: VideoFormat, ctx: Context): String {
    // Like the text case, this when has no else and covers only AutoVideoFormat and
    // FixedVideoFormat. DecimalFormat rounds the bitrate, so 1_234_567 bps gives "1.23Mbps" and
    // 2_000_000 gives "2Mbps".
    return when (format) {
        is AutoVideoFormat -> ctx.getString(R.string.settings_autoAdaptiveLabel)
        is FixedVideoFormat -> {
            // For example, height 1080 at 4_500_000 bps gives "1080p, 4.5Mbps".
            val bitrate = bitrateFormat.format(format.bitrate.toDouble() / 1_000_000)
            "${format.height}p, ${bitrate}Mbps"
        }
    }
}

/**
 * Passing null for isLabelVisible gives the same label as the default false.
 */
fun TrackFormat.trackLabel(ctx: Context, isLabelVisible: Boolean? = false): String {
    // Formats outside the video, audio and text families fall back to their name.
    return when (val format = this) {
        is VideoFormat -> qualityLabel(format, ctx)
        is AudioFormat -> languageLabel(format, ctx, isLabelVisible)
        is TextFormat -> subtitleLabel(format, ctx, isLabelVisible)
        else -> name
    }
}
