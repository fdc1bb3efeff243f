/*
 * Checks the mapping rules behind the player view's props without mounting anything. Each mapper
 * receives a ReadableMap built the way React Native delivers props, and the expected values show
 * what an absent, empty or malformed entry turns into. The error mapper is checked for a code that
 * has its own texts and for one that falls back to a generic title.
 */
package app.config

import android.graphics.Color
import android.net.Uri
import app.playback.error.PlaybackErrorMapper
import app.player.error.ErrorCode
import app.player.error.PlaybackException
import com.facebook.react.bridge.Arguments
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.core.DataSourceDescription.StreamType

/** The rules the player view's props rest on: the config mappers' defaults, and the error model. */
@RunWith(RobolectricTestRunner::class)
class PlayerConfigRulesTest {
    /**
     * Wraps the pairs in a native map as JS props arrive, with nested maps and lists converted by
     * Arguments.
     */
    private fun js(vararg entries: Pair<String, Any?>) = Arguments.makeNativeMap(mapOf(*entries))

    /** The config as JS sends it: every top-level key present, most of them null. */
    private fun config(vararg entries: Pair<String, Any?>) = js(*(listOf("product", "file", "drm", "advert", "headers",
        "subtitles", "httpSession", "timeShift", "stripe", "intro", "nextEpisodeData", "tracking").map { it to null } +
        entries).toTypedArray())

    @Test
    fun videoConfigDefaultsAndSourcePriority() {
        // With both hls and mp4 given, mp4 is chosen. Only the string header is kept, so the
        // numeric retries is dropped. A subtitle with an empty language is skipped, and the
        // protocol-relative url gains https.
        val config = VideoPlayerConfigMapper.toVideoPlayerConfig(config(
            "file" to mapOf("hls" to "h.m3u8", "mp4" to "v.mp4"),
            "headers" to mapOf("Authorization" to "t", "retries" to 3),
            "subtitles" to listOf(mapOf("language" to "en", "url" to "//cdn/en.vtt"), mapOf("language" to "", "url" to "x"))))
        assertEquals("v.mp4" to StreamType.MP4, config.file to config.mimeType)
        // no product: no title and duration -1; no start time or server time: 0
        assertEquals(listOf<Any?>("", -1, 0L, 0L, ""), listOf(config.title, config.durationSec, config.startTime,
            config.serverTimeBaseTimestampMs, config.drm))
        assertEquals(hashMapOf("Authorization" to "t"), config.headers)
        assertEquals(hashMapOf("en" to Uri.parse("https://cdn/en.vtt")), config.externalSubtitles)
        // An empty 3x4 image list yields an empty image string rather than a failure.
        assertEquals("", VideoPlayerConfigMapper.toVideoPlayerConfig(config("product" to mapOf("title" to "Pilot",
            "images" to mapOf("3x4" to listOf<Any>())))).image)
        // Null tracking, intro and next-episode blocks map to null. An empty stripe block instead
        // gives count 0 and an empty url.
        assertNull(TrackingConfigMapper.toTrackingConfig(config()))
        assertNull(SkipIntroConfigMapper.toSkipIntroConfig(config()))
        assertNull(NextEpisodeConfigMapper.toNextEpisodeConfig(config()))
        assertEquals(0 to "", StripeConfigMapper.toStripeConfig(config("stripe" to mapOf<String, Any>()))!!.let { it.count to it.url })
    }

    @Test
    fun translationsNameLanguagesByCodeAndNeedEveryKey() {
        // Each required key maps to its own lowercase text, and the LANG_EN text is filed under
        // the language code EN.
        val keys = listOf("PLAYER_I18N_SETTINGS_AUDIO", "PLAYER_I18N_SETTINGS_SUBTITLE", "PLAYER_I18N_SETTINGS_VIDEO_PROFILE",
            "PLAYER_I18N_LANG_NONE", "PLAYER_I18N_LANG_UND", "WATCH_TO_THE_END", "SKIP_INTRO").map { it to it.lowercase() }
        val language = LanguageConfigMapper.toLanguageConfig(js(*(keys + listOf("PLAYER_I18N_LANG_EN" to "Angielski",
            "NEXT_EPISODE_COUNTDOWN" to "Za {timeLeft} s")).toTypedArray()))
        assertEquals("Angielski", language.languages["EN"])
        // The placeholder is the braced token in NEXT_EPISODE_COUNTDOWN, here {timeLeft}.
        assertEquals("{timeLeft}", language.nextEpisodePlaceholder)
        // Without LANG_EN and NEXT_EPISODE_COUNTDOWN the mapping throws.
        assertTrue(runCatching { LanguageConfigMapper.toLanguageConfig(js(*keys.toTypedArray())) }.isFailure)
    }

    @Test
    fun skinColoursAndRadius() {
        val skin = js("\$playerColor" to "#abc", "\$playerTitleColor" to "not a colour", "\$buttonBorderRadius" to "1.5rem")
        val player = PlayerSkinConfigMapper.toPlayerSkinConfig(skin)
        // The three-digit #abc expands to #aabbcc. A value that cannot be parsed becomes
        // transparent, and a colour that is not given stays null.
        assertEquals(Color.parseColor("#aabbcc"), player.primaryColor)
        assertEquals(Color.TRANSPARENT, player.titleColor)
        assertNull(player.backgroundColor)
        // 1.5rem becomes 24, which is 1.5 × 16.
        assertEquals(24, DialogSkinConfigMapper.toDialogSkinConfig(skin).cornerRadius)
    }

    @Test
    fun errorModelTypesAndTexts() {
        // HTTP_ERROR maps to the connection error, which has its own title and description.
        val connection = PlaybackErrorMapper.toErrorModel(PlaybackException(ErrorCode.HTTP_ERROR, true))
        assertEquals(listOf("PL/N/ED", "Connection failed", "Check your connection and try again"),
            listOf(connection.errorId, connection.title, connection.errorDescription))
        // BAD_HTTP_STATUS has no texts of its own, so displayTitle falls back to a generic title.
        val other = PlaybackErrorMapper.toErrorModel(PlaybackException(ErrorCode.BAD_HTTP_STATUS, true))
        assertEquals(listOf("PL/R/OR", null, null), listOf(other.errorId, other.title, other.errorDescription))
        assertEquals("Something went wrong", other.displayTitle)
    }
}
