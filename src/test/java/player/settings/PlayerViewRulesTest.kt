/*
 * Plain JVM tests of player control helpers: duration text, skip bounds, the subtitle style
 * mapping and the track list diff. At is a minimal VideoPlayer whose seekTo only stores the
 * position, so a test can read where the seeker sent it.
 */
package player.settings

import android.graphics.Color
import app.player.core.playback.tracks.TrackFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import player.PlaybackWindow
import player.controls.SubtitleStyleMapper
import player.controls.formatDuration
import player.controls.millisToSeconds
import player.core.DataSourceDescription
import player.core.VideoPlayer

class PlayerViewRulesTest {
    private class At(override var currentPosition: Long?, override val duration: Long?) : VideoPlayer {
        override fun seekTo(position: Long) { currentPosition = position }
        override fun play(playWhenReady: Boolean) = Unit
        override val playbackWindow: PlaybackWindow? = null
        override val bufferedPosition: Long? = null
        override fun setDataSource(dataSource: DataSourceDescription, startPosition: Long?, play: Boolean) = false
    }

    @Test
    fun timesShowHoursOnlyWhenThereAreAnyAndCountDownWithASign() {
        assertEquals("01:05", formatDuration(65))
        // -3725 s is 1 h 2 min 5 s: a leading sign, an hour field without padding, and padded
        // minutes and seconds.
        assertEquals("-1:02:05", formatDuration(-3725))
        // 500 - 12000 = -11500 ms, which becomes -11 s, so the conversion truncates toward zero.
        assertEquals("-00:11", formatDuration((500L - 12_000).millisToSeconds()))
    }

    @Test
    fun skipsStopAtBothEndsAndZeroDoesNotSeek() {
        val seeker = PlayerSeeker()
        // 9000 + 10000 is clamped to the 12000 duration, and 3000 - 10000 is clamped to 0; with no
        // position and a step of 0, nothing is written.
        assertEquals(12_000L, At(9_000, 12_000).also { seeker.fastForward(it, 10_000) }.currentPosition)
        assertEquals(0L, At(3_000, 12_000).also { seeker.rewind(it, 10_000) }.currentPosition)
        assertEquals(null, At(null, null).also { seeker.rewind(it, 0) }.currentPosition)
    }

    @Test
    fun subtitleStyleMapsToExoPlayersCaptionStyleAndTrackRowsDiffByNameThenSelection() {
        val style = SubtitleStyleMapper.toExoStyle(buildSubtitleStyle { setForegroundColor(Color.YELLOW) })
        // Only the foreground is set; the rest map to a black background, a transparent window and
        // edge type 0.
        assertEquals(listOf(Color.YELLOW, Color.BLACK, Color.TRANSPARENT, 0),
            listOf(style.foregroundColor, style.backgroundColor, style.windowColor, style.edgeType))

        val diff = TrackDiffCallback()
        val auto = "Auto" to TrackFormat.VideoFormat.AutoVideoFormat(0, 0)
        val picked = "Auto" to TrackFormat.VideoFormat.AutoVideoFormat(0, 0).apply { selected = true }
        // Rows count as the same item by name ("Auto"), but their contents differ once one of them
        // is selected.
        assertTrue(diff.areItemsTheSame(auto, picked))
        assertFalse(diff.areContentsTheSame(auto, picked))
        assertFalse(diff.areItemsTheSame(auto, "Off" to TrackFormat.TextFormat.EmptyTextFormat()))
    }
}
