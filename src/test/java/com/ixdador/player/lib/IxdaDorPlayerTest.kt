/*
 * Drives an IxdaDorPlayer under Robolectric against DASH media served on loopback by
 * PlayerTestSupport's server, and checks what its listeners report. Most tests start through
 * play(). It attaches track, state and error listeners that fill the test's fields before the
 * player is initialized and given a source, so the first callbacks are caught. The tests then let
 * time pass with waitUntil until the player reaches a state, and assert on the collected tracks,
 * states and errors and on the requests the server saw. tearDown releases the player, empties the
 * host configuration and closes the support, so nothing carries into the next test.
 */
package com.ixdador.player.lib

import android.widget.FrameLayout
import app.player.core.playback.tracks.TrackFormat
import app.player.error.ErrorCode
import app.player.error.PlaybackException
import com.google.android.exoplayer2.ui.AdViewProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import player.ads.AdsController
import player.core.DataSourceDescription
import player.core.HostsConfig
import player.core.VideoPlayer.PlayerState
import player.core.dataSourceDescription

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IxdaDorPlayerTest {
    private val support = PlayerTestSupport()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A var so the ad test can put in a player built with an ads loader; tearDown releases
     * whichever one is current.
     */
    private var player = IxdaDorPlayer(context)
    /**
     * Replaced whole on each track callback, so it always holds the latest list the player
     * reported.
     */
    private var tracks = emptyList<TrackFormat>()
    private val states = mutableListOf<PlayerState>()
    private val errors = mutableListOf<PlaybackException?>()

    @After
    fun tearDown() {
        player.release()
        // The hosts config is set through the class, not the instance, so emptying it keeps the
        // loopback host allowed in one test from reaching the next.
        IxdaDorPlayer.applyConfig(HostsConfig(emptyList()))
        support.close()
    }

    private fun play(startMs: Long? = null, source: DataSourceDescription.Builder.() -> Unit = {}) {
        player.addTrackListener { tracks = it }
        player.addPlaybackStateListener { states += it }
        player.addPlaybackErrorListener { errors += it }
        player.initializePlayer()
        // The source lambda runs after the default URI is set, so a caller can override it, as the
        // 404 test does with a missing manifest.
        player.setDataSource(dataSourceDescription { setSourceUri(support.uri("files/dash/manifest.mpd")); source() }, startMs)
        player.play(true)
    }

    private fun playing() = support.waitUntil { player.getPlayerState() == PlayerState.PLAYING }

    private inline fun <reified T : TrackFormat> names() = tracks.filterIsInstance<T>().map { it.name }
    /**
     * Names of the selected tracks of one kind; with auto video and subtitles off this gives
     * ["auto"] for video and [""] for text.
     */
    private inline fun <reified T : TrackFormat> selected() = tracks.filterIsInstance<T>().filter { it.selected }.map { it.name }

    @Test
    fun playsDashFromLoopbackWithTimeshiftAndExternalSubtitles() {
        // The loopback host is allowed before playback starts, ahead of any request the player
        // makes to the server.
        IxdaDorPlayer.applyConfig(HostsConfig(listOf("127.0.0.1")))
        val manifestDurations = mutableListOf<Long>()
        player.addManifestDurationListener { manifestDurations += it }
        play(startMs = 1000) {
            setTimeshiftDvrWindow(30)
            setSubtitles(mapOf("de" to support.uri("files/dash/sub-en.vtt")))
            setSubtitleType(DataSourceDescription.SubtitleType.VTT)
        }
        playing()
        assertEquals(listOf("0", "1", "auto"), names<TrackFormat.VideoFormat>())
        assertEquals(listOf("en"), tracks.filterIsInstance<TrackFormat.AudioFormat>().map { it.language })
        // The manifest's en and pl text tracks come first, then the external file under the key
        // "de", then the off track with language "".
        assertEquals(listOf("en", "pl", "de", ""), tracks.filterIsInstance<TrackFormat.TextFormat>().map { it.language })
        assertEquals(listOf("auto"), selected<TrackFormat.VideoFormat>())
        assertEquals(listOf(""), selected<TrackFormat.TextFormat>())
        // The DVR window is given in seconds and sent in milliseconds on the manifest request: 30
        // becomes dvr=30000.
        assertEquals("dvr=30000", support.server.received().first { it.path.endsWith(".mpd") }.query)
        assertEquals(listOf(2000L), manifestDurations)
        // Playback began at the requested 1000 ms start, so the position cannot read below it.
        assertTrue(player.currentPosition!! >= 1000)
    }

    @Test
    fun selectingAQualityAndASubtitleChangesTheSelection() {
        play()
        playing()
        player.selectTrack(tracks.filterIsInstance<TrackFormat.VideoFormat>().first { it.name == "0" })
        support.waitUntil { selected<TrackFormat.VideoFormat>() == listOf("0") }
        player.selectTrack(tracks.filterIsInstance<TrackFormat.TextFormat>().first { it.language == "pl" })
        // The pl text track is named "4" in this manifest, so its selection shows up under that
        // name.
        support.waitUntil { selected<TrackFormat.TextFormat>() == listOf("4") }
        player.selectTrack(tracks.first { it is TrackFormat.VideoFormat.AutoVideoFormat })
        // The auto video format and an empty text format turn adaptive choice back on and
        // subtitles off.
        player.selectTrack(TrackFormat.TextFormat.EmptyTextFormat())
        support.waitUntil { selected<TrackFormat.VideoFormat>() == listOf("auto") && selected<TrackFormat.TextFormat>() == listOf("") }
    }

    @Test
    fun transportAndListeners() {
        val volumes = mutableListOf<Float>()
        val jumps = mutableListOf<Triple<Long, Long, Int>>()
        // Added before play() so the seek is the only jump it records: after seekTo(1500) the
        // single entry's new position is 1500.
        player.addPositionListener { old, new, reason -> jumps += Triple(old, new, reason) }
        play()
        player.addVolumeListener { volumes += it }
        playing()
        assertEquals(2000L, player.duration)
        assertFalse(player.isLive)
        player.seekTo(1500)
        support.waitUntil { jumps.isNotEmpty() }
        assertEquals(1500L, jumps.single().second)
        assertTrue(player.currentPosition!! >= 1500)
        player.pause()
        support.waitUntil { player.getPlayerState() == PlayerState.PAUSED }
        player.isMuted = true
        assertTrue(player.isMuted)
        player.isMuted = false
        // Muting and then unmuting report volume 0 and then 1.
        support.waitUntil { volumes == listOf(0f, 1f) }
        player.play(true)
        support.waitUntil { player.getPlayerState() == PlayerState.ENDED }
        // The first two states are buffering then playing; ended comes only after the resumed
        // stream runs out.
        assertEquals(listOf(PlayerState.BUFFERING, PlayerState.PLAYING), states.take(2))
        assertTrue(PlayerState.PAUSED in states)
    }

    @Test
    fun settingADataSourcePlaysItOrNotAsAsked() {
        player.initializePlayer()
        // With no start position and no play flag, setDataSource starts playback by itself and
        // returns true.
        assertTrue(player.setDataSource(dataSourceDescription { setSourceUri(support.uri("files/dash/manifest.mpd")) }))
        playing()
        // Passing false as the play flag loads the new source paused.
        player.setDataSource(dataSourceDescription { setSourceUri(support.uri("files/dash/manifest.mpd")) }, null, false)
        support.waitUntil { player.getPlayerState() == PlayerState.PAUSED }
    }

    @Test
    fun aManifestThat404sEndsInTheClassifiedError() {
        play { setSourceUri(support.uri("files/dash/missing.mpd")) }
        support.waitUntil { errors.any { it!!.isFatal() } }
        // The 404 is reported as a bad HTTP status, then as a failed manifest download, then again
        // as a bad status, and one of them is fatal.
        assertEquals(listOf(ErrorCode.BAD_HTTP_STATUS, ErrorCode.FAILED_DOWNLOAD_MANIFEST, ErrorCode.BAD_HTTP_STATUS),
            errors.map { it!!.getErrorCode() })
        // Only one request for the missing manifest reaches the server, so the failure is not
        // retried.
        assertEquals(1, support.server.received().count { it.path.endsWith("missing.mpd") })
    }

    @Test
    fun anAdTagPlaysTheContentAndRoutesTheAdError() {
        val adErrors = mutableListOf<String>()
        // Collects each ad error's message so the test can tell which tag failed.
        val ads = AdsController().apply { setErrorListener { adErrors += it.adError.error.message!! } }
        val adView = FrameLayout(context)
        player = IxdaDorPlayer(context, ads.initialize(context), AdViewProvider { adView })
        play { setAdTagUri(support.uri("files/vast.xml")) }
        playing()
        assertTrue(adErrors.single().endsWith("files/vast.xml"))
        ads.release()
    }
}
