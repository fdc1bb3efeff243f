/*
 * Calls the Gemius bridge module the way JS does, with a React context built on the Robolectric
 * app, and reads what the SDK recorded through Config.sentHits(). That list is cleared when each
 * test instance is built, so a test sees only its own hits. resolved() turns a promise-taking
 * method into a direct return value, and js() builds the native maps JS would pass. Tracking is
 * switched back on after every test because one test turns it off.
 */
package com.renrevel.modules.gemius

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.gemius.sdk.Config
import com.gemius.sdk.audience.BaseEvent
import com.gemius.sdk.stream.Player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Gemius module: each method as JS calls it, and what the SDK then sends. */
@RunWith(RobolectricTestRunner::class)
class GemiusModuleTest {
    private val module = GemiusModule(ReactApplicationContext(RuntimeEnvironment.getApplication()))
    /**
     * The hit list outlives test instances, so clearing it here keeps hits from earlier tests out.
     */
    private val hits = Config.sentHits().apply { clear() }

    /**
     * The promise stores whatever it is resolved with; the result stays null if the call never
     * resolves.
     */
    private fun resolved(call: (Promise) -> Unit): Any? {
        var result: Any? = null
        call(Promise { result = it })
        return result
    }

    private fun js(vararg values: Pair<String, Any?>) = Arguments.makeNativeMap(mapOf(*values))

    @After
    fun trackAgain() = module.setUserTrackingEnabled(true)

    @Test
    fun promisesGiveTrackingStateAndPlayerIdentity() {
        assertEquals(true, resolved(module::getIsTrackingEnabled))
        module.setUserTrackingEnabled(false)
        assertEquals(false, resolved(module::getIsTrackingEnabled))
        assertEquals("My4xMi4xKDM0KQ==\n", resolved(module::getPlayerId))
        assertEquals("3.12.1", resolved(module::getPlayerVersion))
    }

    @Test
    fun audienceEventsOfKnownTypesGoToTheAudienceCollector() {
        module.initAudience()
        // PAGEVIEW is sent as FULL_PAGEVIEW and ACTION as ACTION, while the unknown SCROLL type
        // sends nothing, which leaves two hits.
        module.sendAudienceEvent("PAGEVIEW", js("page" to "home", "rank" to 2))
        module.sendAudienceEvent("ACTION", js())
        module.sendAudienceEvent("SCROLL", js("page" to "home"))
        assertEquals(listOf(BaseEvent.EventType.FULL_PAGEVIEW, BaseEvent.EventType.ACTION), hits.map { it["type"] })
        assertEquals("https://tvpgapl.hit.gemius.pl", hits[0]["host"])
        // JS numbers reach the map as doubles, so rank 2 becomes "2.0".
        assertEquals(mapOf("page" to "home", "rank" to "2.0"), hits[0]["params"])
    }

    @Test
    fun programEventsNeedAPlayerAndAKnownType() {
        // No stream player exists yet, so this event sends nothing and the first hit is
        // newProgram.
        module.sendProgramEvent("p1", 0, "PLAY", js())
        module.initStream("player-1", "example.org", 50, "1280x720")
        // Keys are renamed in the sent data, for example programName becomes name, and the
        // programType "radio" becomes AUDIO.
        module.sendNewProgramEvent("p1", js("programName" to "News", "programType" to "radio", "programDuration" to "1800",
            "transmissionType" to "2", "volume" to 50, "channel" to "one"))
        // autoPlay 1 becomes true; the unknown REWIND type below is dropped, and the enum overload
        // sends PAUSE.
        module.sendProgramEvent("p1", 12, "PLAY", js("autoPlay" to 1, "quality" to "hd"))
        module.sendProgramEvent("p1", 13, "REWIND", js())
        module.sendProgramEvent("p1", 14, Player.EventType.PAUSE)
        assertEquals(listOf("newProgram", "programEvent", "programEvent"), hits.map { it["call"] })
        assertEquals("https://tvppl.hit.gemius.pl", hits[0]["host"])
        assertEquals("{name=News, duration=1800, volume=50, transmissionType=2, programType=AUDIO, channel=one}",
            hits[0]["data"].toString())
        assertEquals("{autoPlay=true, quality=hd}", hits[1]["data"].toString())
        assertEquals(listOf(12, Player.EventType.PLAY), listOf(hits[1]["position"], hits[1]["type"]))
        assertEquals(listOf(14, Player.EventType.PAUSE), listOf(hits[2]["position"], hits[2]["type"]))
    }

    @Test
    fun adEventsGoToTheStreamCollector() {
        module.initStream("player-1", "example.org", 50, "1280x720")
        module.sendNewAdEvent("ad-1", js("duration" to 15, "name" to "Spot", "campaign" to "c1"))
        // autoPlay 0 becomes false, and the unknown SKIPPED type sends nothing.
        module.sendAdEvent("p1", "ad-1", 3, "COMPLETE", js("autoPlay" to 0, "volume" to 20))
        module.sendAdEvent("p1", "ad-1", 4, "SKIPPED", js())
        assertEquals(listOf("newAd", "adEvent"), hits.map { it["call"] })
        assertEquals("{duration=15, name=Spot, campaign=c1}", hits[0]["data"].toString())
        assertEquals("{autoPlay=false, volume=20}", hits[1]["data"].toString())
        assertEquals(Player.EventType.COMPLETE, hits[1]["type"])
    }
}
