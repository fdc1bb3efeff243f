/*
 * Plays DASH media through IxdaDorPlayer under Robolectric and checks the QoS beacons the tracking
 * SDK sends to a local test server. startSession ties a session for content 42 to a player. The
 * first hit is an init beacon, and later hits carry batched events as comma-separated fields
 * joined by semicolons. Beacons are sent asynchronously, so each test waits on the server's hit
 * log before reading it.
 */
package app.player

import app.tracking.model.ContentData
import app.tracking.model.EventType
import app.tracking.model.TrackingSessionConfig
import app.tracking.model.TrackingEventData
import com.ixdador.player.lib.IxdaDorPlayer
import com.ixdador.player.lib.PlayerTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import player.core.VideoPlayer.PlayerState
import player.core.dataSourceDescription

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ExoPlayerSdkTest {

    /** Starts a QoS session for content 42 of that duration on the player, reporting to the stand-in's qos. */
    private fun startSession(support: PlayerTestSupport, player: IxdaDorPlayer, durationSec: Int, source: String) =
        ExoPlayerSdk.createSession(TrackingSessionConfig(support.server.baseUrl() + "qos", 7, "3.12.1",
            contentData = ContentData(42, "VOD", "Test", durationSec, sourceUrl = source)), player)

    @Test
    fun aSessionSendsInitThenPlayingAndClosedWhenThePlayerIsReleased() = PlayerTestSupport().use { support ->
        val context = RuntimeEnvironment.getApplication()
        ExoPlayerSdk.initialize(context)
        val player = IxdaDorPlayer(context).apply { initializePlayer() }
        val source = support.uri("files/dash/manifest.mpd")
        // The returned id is the one the init beacon must carry.
        val sessionId = startSession(support, player, 2, source.toString())
        player.setDataSource(dataSourceDescription { setSourceUri(source) })
        player.play(true)
        support.waitUntil { player.getPlayerState() == PlayerState.ENDED }
        // Releasing the player ends its session, so CLOSED is awaited only after this.
        player.release()
        // A match on ;7, finds CLOSED as a later entry in an events batch; waiting for it keeps
        // the hit list complete before it is read.
        support.waitUntil { support.routes.hits.any { it.query.contains("events=") && it.query.contains(";7,") } }

        val hits = support.routes.hits
        // The first hit must be init, carrying the session id and the media url.
        assertTrue(hits[0].path.endsWith("/qos/init.gif"))
        assertTrue(hits[0].query.contains("sessionId=$sessionId") && hits[0].query.contains("url="))
        // events=TYPE,mediaOffsetSec,sessionOffsetSec,value;... with PLAYING = 0, COMPLETED = 5, CLOSED = 7
        val types = hits.drop(1).flatMap { hit ->
            assertTrue(hit.path.endsWith("/qos/events.gif"))
            // Each batch is split at semicolons, and the event type is the text before the first
            // comma.
            hit.query.substringAfter("events=").split(';').map { it.substringBefore(',') }
        }
        assertTrue("0" in types)
        // COMPLETED, then CLOSED, must be the last two events sent.
        assertEquals(listOf("5", "7"), types.takeLast(2))
    }

    @Test
    fun anErrorPartwayThroughTheMediaIsSentWithItsOffsetInSeconds() = PlayerTestSupport().use { support ->
        val context = RuntimeEnvironment.getApplication()
        ExoPlayerSdk.initialize(context)
        val player = IxdaDorPlayer(context).apply { initializePlayer() }
        val source = support.uri("files/dash/missing-segments.mpd")
        startSession(support, player, 4, source.toString())
        // resumed at 2.5 s, in the third segment, which 404s: ERROR = 8, with the media offset after it
        player.setDataSource(dataSourceDescription { setSourceUri(source) }, 2500, true)
        // Reads a copy of the hit list and keeps only error entries, which start with 8,.
        fun errors() = support.routes.hits.toList().flatMap { it.query.substringAfter("events=").split(';') }.filter { it.startsWith("8,") }
        support.waitUntil { errors().isNotEmpty() }
        // The second field, the media offset, is whole seconds: 2 for an error found after 2.5 s.
        assertEquals("2", errors().first().split(',')[1])
        player.release()
    }

    @Test
    fun endingOneSessionLeavesTheOtherStartedOneSending() = PlayerTestSupport().use { support ->
        val context = RuntimeEnvironment.getApplication()
        ExoPlayerSdk.initialize(context)
        // The two sessions have the same content data but separate players.
        fun start() = startSession(support, IxdaDorPlayer(context).apply { initializePlayer() }, 2, "x.mpd")
        val first = start()
        val second = start()
        ExoPlayerSdk.endSession(first)
        // STOPPED (6) sends the second session's events, once its init is done
        ExoPlayerSdk.trackEvent(TrackingEventData(EventType.STOPPED, 0, 0, ""), second)
        // The & after the id stops it from matching a longer id that merely starts with it.
        support.waitUntil { support.routes.hits.toList().any { it.query.contains("sessionId=$second&") && it.query.contains("events=6,") } }
    }
}
