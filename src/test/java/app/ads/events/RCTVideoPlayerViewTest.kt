/*
 * Runs the React Native player view inside a Robolectric MainActivity and checks what reaches the
 * fragment, its views and JS. Props enter through UIManagerModule's createView and updateView
 * under react tag 11, and the PlaybackView is the fragment's root view. Time advances only through
 * pass, which idles the paused main looper in 20 ms steps. Choreographer frames, playback and
 * events to JS therefore move forward together. waitFor and until call pass repeatedly until a
 * condition holds or 20 s of wall time run out, and every test ends by closing the support object.
 */
package app.ads.events

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import app.language.LanguageRepo
import app.player.core.playback.tracks.TrackFormat
import app.player.databinding.VideoPlayerFragmentBinding
import com.facebook.react.ReactActivity
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.gemius.sdk.Config
import com.gemius.sdk.stream.Player
import com.ixdador.player.lib.PlayerTestSupport
import com.ixdador.ui.view.HeaderRecyclerViewWrapper
import com.ixdador.ui.view.PlaybackView
import com.renrevel.DataBinderMapperImpl
import com.renrevel.MainActivity
import com.renrevel.rctvideoplayer.RCTVideoPlayerViewManager
import com.renrevel.modules.gemius.GemiusModule
import com.tvp.vodtv.mobile.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * The player view for JS, mounted as React Native mounts it: through the view manager
 * that NativeModulesPackage registers, with the DASH test stream served on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class RCTVideoPlayerViewTest {
    /**
     * Owns the local server that serves the DASH files, the VMAP and the qos endpoint, and records
     * the requests and tracking hits it receives. It is closed after each test.
     */
    private val support = PlayerTestSupport(audio = false)
    private val sessionId = "s-" + System.nanoTime() // the QoS SDK is one per process: a new session each test
    /**
     * Assigned in setUp. The getters below read the live activity through it, so they are only
     * valid once setup has run.
     */
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Looks up the React context on every access through the application's React host. The !!
     * makes a missing context fail the test at once.
     */
    private val js: ReactContext
        get() = (controller.get().application as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!
    /**
     * Finds the fragment by a tag that ends in the react tag 11 used by mount. The cast fails if
     * no player view was mounted under that tag.
     */
    private val fragment: RCTVideoPlayerFragment
        get() = controller.get().supportFragmentManager.findFragmentByTag("fragment_preview11") as RCTVideoPlayerFragment
    /**
     * The fragment's root view is the PlaybackView itself, as
     * dataBindingBindsTheFragmentLayoutByItsTag also checks.
     */
    private val playbackView: PlaybackView
        get() = fragment.requireView() as PlaybackView

    @Before
    fun setUp() {
        // setup() takes the activity through create, start and resume, so the React host and its
        // context exist before any test mounts a view.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The manager lays its view out on every frame: frames come 16 ms apart as time passes.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    }

    @After
    fun tearDown() = support.close()

    /**
     * Builds the props map JS would send. It describes a two-second EPISODE with one advisor and
     * its DASH manifest on the local server, tracked to the server's qos path under this test's
     * sessionId, with every optional block null. extra is joined with +, so a pair whose key
     * already exists, such as product or intro, replaces that entry.
     */
    private fun config(manifest: String = "files/dash/manifest.mpd", vararg extra: Pair<String, Any?>) = mapOf(
        "product" to mapOf("title" to "Pilot", "subtitle" to "Season 1", "duration" to 2, "type" to "EPISODE",
            "chromecastAvailable" to true, "advisors" to listOf(mapOf("name" to "violence")),
            "images" to mapOf("3x4" to listOf(mapOf("templateUrl" to "//img")))),
        "file" to mapOf("dash" to support.server.baseUrl() + manifest), "drm" to null, "headers" to mapOf<String, Any>(),
        "advert" to null, "subtitles" to null, "httpSession" to null, "timeShift" to null, "stripe" to null,
        "displayRating" to 12, "startTime" to 0, "intro" to null, "nextEpisodeData" to null,
        "tracking" to mapOf("url" to support.server.baseUrl() + "qos", "sessionId" to sessionId, "customerId" to 7,
            "contentId" to 42, "productType" to "VOD")
    ) + extra

    /**
     * The skin keys keep their leading dollar sign, escaped here so that Kotlin does not read it
     * as a string template.
     */
    private val skin = mapOf("\$playerTitleColor" to "#00FF00", "\$playerProgressColor" to "#555555",
        "\$playerProgressColorBuffered" to "#999999", "\$playerProgressColorCurrent" to "#FF0000")
    /**
     * The language mapper rejects a set with a missing key (see PlayerConfigRulesTest), so this
     * map supplies every header, language name and button text.
     */
    private val translation = mapOf("PLAYER_I18N_SETTINGS_AUDIO" to "Dźwięk", "PLAYER_I18N_SETTINGS_SUBTITLE" to "Napisy",
        "PLAYER_I18N_SETTINGS_VIDEO_PROFILE" to "Jakość", "PLAYER_I18N_LANG_EN" to "Angielski", "PLAYER_I18N_LANG_PL" to "Polski",
        "PLAYER_I18N_LANG_NONE" to "Brak", "PLAYER_I18N_LANG_UND" to "Oryginalny", "NEXT_EPISODE_COUNTDOWN" to "Za {t}s",
        "WATCH_TO_THE_END" to "Do końca", "SKIP_INTRO" to "Pomiń")

    /** JS renders the view with these props; viewId is its own react tag, as JS passes it. */
    private fun mount(props: Map<String, Any?>) {
        // Creates the view under tag 11 in the activity's root, as JS does. viewId is added last,
        // so it overrides any viewId already in props.
        js.getNativeModule(UIManagerModule::class.java).createView(11, "RCTVideoPlayerView", ReactActivity.ROOT_VIEW_TAG,
            Arguments.makeNativeMap(props + ("viewId" to 11)))
        // Lets 100 ms of looper time pass so the manager can attach the fragment before the test
        // reads it.
        pass(100)
    }

    /**
     * Updates props on the mounted view 11 as a JS re-render would; only the keys given change.
     */
    private fun props(props: Map<String, Any?>) =
        js.getNativeModule(UIManagerModule::class.java).updateView(11, "RCTVideoPlayerView", Arguments.makeNativeMap(props))

    /**
     * Advances in 20 ms steps, with ms / 20 rounded down. pass(100) makes five steps, and any
     * value under 20 makes none.
     */
    private fun pass(ms: Long) = repeat((ms / 20).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // The short real sleep gives work on other threads, such as loading the stream and serving
        // requests, a chance to post results to the main looper before the next step.
        Thread.sleep(2)
    }

    /** The events sent to JS so far, as name to payload. */
    private fun events() = js.sentToJS().map { it[2] as String to it[3] }

    /** Lets time pass until JS has got the event (with that payload, if one is given); its last payload. */
    private fun waitFor(event: String, payload: Any? = null): Any? {
        // Payloads are compared with ==, so a string payload must match exactly; a null payload
        // accepts any.
        until { events().any { it.first == event && (payload == null || it.second == payload) } }
        // Returns the latest payload of that event name, which can be newer than the one that
        // ended the wait.
        return events().last { it.first == event }.second
    }

    private fun until(condition: () -> Boolean) {
        // The deadline is 20 s of wall time, not looper time, so a stalled player fails with the
        // list of events JS got instead of hanging.
        val end = System.nanoTime() + 20_000_000_000
        while (!condition()) {
            check(System.nanoTime() < end) { "timed out; JS got ${events()}" }
            pass(20)
        }
    }

    @Test
    fun packageRegistersTheViewWhoseFragmentTakesTheProps() {
        // The package builds exactly one view manager, and its name is the one createView uses.
        val managers = NativeModulesPackage().createViewManagers(js as com.facebook.react.bridge.ReactApplicationContext)
        assertEquals(listOf("RCTVideoPlayerView"), managers.map { it.name })
        mount(mapOf("isMuted" to true, "isFullscreen" to false, "isFullscreenButtonEnabled" to true, "config" to config()))
        // The fragment sits inside the view that was created for tag 11.
        assertEquals(11, (fragment.requireView().parent as View).id)
        // isMuted reaches the fragment's arguments as is_muted. JS also receives a mute event
        // whose payload is true.
        assertTrue(fragment.requireArguments().getBoolean("is_muted"))
        assertEquals(View.VISIBLE, playbackView.fullScreenButton.visibility)
        assertEquals(true, waitFor("mute"))
    }

    @Test
    fun configSkinAndTranslationReachTheFragmentAndTheViews() {
        mount(mapOf("skin" to skin, "translation" to translation, "config" to config()))
        // The product title from the config appears on the fragment's parsed config.
        assertEquals("Pilot", fragment.getVideoConfig()!!.title)
        val title = playbackView.findViewById<TextView>(R.id.videoTitle)
        // #00FF00 from playerTitleColor becomes the opaque ARGB value 0xFF00FF00 on the title
        // view.
        assertEquals(0xFF00FF00.toInt(), title.currentTextColor)
        val settings = playbackView.settingsView
        // The header of the video quality list uses the VIDEO_PROFILE translation.
        assertEquals("Jakość", settings.findViewById<HeaderRecyclerViewWrapper>(R.id.videoTrackList).header.text)
        // The subtitle list is filled only after playback starts. The 500 ms pass that follows
        // lets ListAdapter finish its background diff before currentList is read.
        waitFor("playing")
        @Suppress("UNCHECKED_CAST")
        val subtitles = settings.findViewById<HeaderRecyclerViewWrapper>(R.id.subtitlesTrackList).recyclerView.adapter
            as ListAdapter<Pair<String, TrackFormat>, *>
        pass(500)
        // Subtitle entries are named through the PLAYER_I18N_LANG_ translations, with the none
        // entry last.
        assertEquals(listOf("Angielski", "Polski", "Brak"), subtitles.currentList.map { it.first })
    }

    @Test
    fun playsTheItemWithItsTitleRatingAdvisorsAndCastButton() {
        // Adds a VMAP advert served by the local server to the default config.
        mount(mapOf("config" to config(extra = arrayOf("advert" to mapOf("vmapUrl" to support.server.baseUrl() + "vmap.xml")))))
        assertEquals("0", waitFor("playing"))
        assertTrue(support.server.received().any { it.path == "/files/dash/init-1.m4s" })
        fun text(id: Int) = playbackView.findViewById<TextView>(id).text.toString()
        // The title, subtitle, displayRating and advisor name appear as given in the config.
        assertEquals(listOf("Pilot", "Season 1", "12", "violence"),
            listOf(text(R.id.videoTitle), text(R.id.videoSubtitle), text(R.id.ratingView), text(R.id.advisorsView)))
        // Because chromecastAvailable is true, the cast button is visible.
        assertEquals(View.VISIBLE, playbackView.findViewById<View>(R.id.mediaRouteBtn).visibility)
        // the IMA stand-in loads no ads: the ad error goes to JS and the content plays
        assertTrue((events().first { it.first == "ad-error" }.second as String).contains("vmap.xml"))
        assertEquals("120000", waitFor("quality-change"))
    }

    @Test
    fun skipIntroSeeksToTheIntroEndAndTheCountdownSelectsTheNextEpisode() {
        // The intro ends at 1 s and the credits start at 1 s of the two-second item, so both
        // prompts fall within playback.
        mount(mapOf("config" to config(extra = arrayOf("intro" to mapOf("startTime" to 0, "endTime" to 1, "duration" to 5),
            "nextEpisodeData" to mapOf("automaticAcceptanceOffset" to 1, "creditsTime" to 1)))))
        waitFor("skip-into")
        // Gives the view time to show the skip button before it is clicked.
        pass(100)
        playbackView.skipIntroButton.performClick()
        // The click seeks to the intro's endTime, which JS receives as "1".
        waitFor("seeked", "1")
        waitFor("end-credits")
        // With automaticAcceptanceOffset set, the countdown ends by itself and selects the next
        // episode.
        assertEquals("*", waitFor("next-episode-selected"))
    }

    @Test
    fun savedLanguageIsRestoredAndTheUsersChoiceKept() {
        // LanguageRepo comes from Koin's global container, the same repository the player reads.
        val languages = GlobalContext.get().get<LanguageRepo>()
        // The saved subtitle language is written before mount; blockingAwait ensures it is stored
        // before the player starts.
        languages.setSubtitleLanguage("pl").blockingAwait()
        mount(mapOf("config" to config()))
        assertEquals("pl", waitFor("subtitles-preset"))
        val english = TrackFormat.TextFormat.LabeledTextFormat(null, "en")
        // Choosing English through the settings callback, as a tap would, reaches JS as
        // subtitles-change. It is then saved in place of the restored pl.
        playbackView.settingsView.onTrackItemClickCallback!!.invoke(english)
        assertEquals("en", waitFor("subtitles-change"))
        pass(100)
        assertEquals("en", languages.getSubtitleLanguage())
    }

    @Test
    fun droppingOneOfTwoViewsStopsItsFramesAndLeavesTheOtherEmitting() {
        // Creates two views directly through one manager with tags 11 and 12, bypassing
        // UIManagerModule; only the first view is kept.
        val manager = NativeModulesPackage().createViewManagers(js as ReactApplicationContext).single() as RCTVideoPlayerViewManager
        val root = controller.get().findViewById<ViewGroup>(ReactActivity.ROOT_VIEW_TAG)
        val (first, _) = listOf(11, 12).map { tag ->
            manager.createViewInstance(ThemedReactContext(js as ReactApplicationContext, controller.get())).also {
                it.id = tag
                root.addView(it)
                manager.setConfig(it, Arguments.makeNativeMap(config()))
                manager.setViewId(it, tag)
            }
        }
        waitFor("playing")
        // Dropping the first view and removing it from the root must stop its per-frame layout.
        // The counter on its tree observer would catch any further layout pass.
        manager.onDropViewInstance(first)
        root.removeView(first)
        var layouts = 0
        first.viewTreeObserver.addOnGlobalLayoutListener { layouts++ }
        val sent = events().size
        // A new event proves the second view is still running. The extra 100 ms then gives a
        // leftover frame callback on the first view the chance to show up.
        until { events().size > sent }
        pass(100)
        assertEquals(0, layouts)
    }

    @Test
    fun livePositionIsRestoredAfterThePlayerIsReleasedAndProgrammeInfoShown() {
        // This product replaces the default one entirely, so it has no duration, subtitle or
        // advisors.
        mount(mapOf("config" to config(extra = arrayOf("product" to mapOf("title" to "Live", "type" to "LIVE",
            "images" to mapOf("3x4" to listOf(mapOf("templateUrl" to "//img"))))))))
        waitFor("playing")
        // 1.5 s of live playback builds up a position that can be restored.
        pass(1500)
        val manager = controller.get().supportFragmentManager
        // Detaching and reattaching rebuilds the fragment's view. The seeked event with "1" shows
        // the earlier live position was restored.
        manager.beginTransaction().detach(fragment).commitNow()
        manager.beginTransaction().attach(fragment).commitNow()
        waitFor("seeked", "1")
        // the programme now on air, which ended long ago: JS is told to update it
        props(mapOf("nextProgramMetadata" to mapOf("title" to "News", "duration" to 3600, "since" to 0)))
        // The new programme's title shows at once on the live title view, and JS receives its
        // duration of 3600 as a string.
        assertEquals("News", playbackView.findViewById<TextView>(R.id.live_video_title).text.toString())
        assertEquals("3600", waitFor("update-current-program"))
    }

    @Test
    fun fatalErrorGoesToJsAsTheErrorModelMap() {
        // Points the stream at missing.mpd so that loading fails fatally.
        mount(mapOf("config" to config("files/dash/missing.mpd")))
        val error = waitFor("error") as com.facebook.react.bridge.ReadableMap
        // The error map carries exactly these three keys: title, description and shortCode.
        assertEquals(setOf("title", "description", "shortCode"), error.toHashMap().keys)
        assertEquals("PL/R/OR", error.getString("shortCode"))
        controller.pause().stop().destroy()
        // no destroy event after an error
        assertTrue(events().none { it.first == "destroy" })
    }

    @Test
    fun qosSessionRunsWithThePlayerAndGemiusGetsPauseAndClose() {
        mount(mapOf("config" to config()))
        val gemius = js.getNativeModule(GemiusModule::class.java)!!
        // Opens a Gemius stream for the player so that the activity's pause and close reach it as
        // program events for contentId 42.
        gemius.initStream("player-1", "renrevel", 100, "1280x720")
        waitFor("playing")
        pass(300)
        // Pausing yields PAUSE, and finishing then destroying the activity yields CLOSE, in that
        // order.
        controller.pause()
        controller.get().finish()
        controller.stop().destroy()
        val programEvents = Config.sentHits().filter { it["call"] == "programEvent" && it["program"] == "42" }
        assertEquals(listOf(Player.EventType.PAUSE, Player.EventType.CLOSE), programEvents.map { it["type"] })
        // The first tracking hit carries this test's sessionId as a query parameter followed by &.
        assertTrue(support.routes.hits.first().query.contains("sessionId=$sessionId&"))
        // the player's release ends the session: its last events go out, STOPPED (6) last
        until { support.routes.hits.last().query.substringAfterLast(';').startsWith("6,") }
    }

    @Test
    fun dataBindingBindsTheFragmentLayoutByItsTag() {
        val inflater = LayoutInflater.from(controller.get())
        val binding = VideoPlayerFragmentBinding.inflate(inflater, FrameLayout(controller.get()), false)
        // The generated binding tags its root with the layout name, and that root is the
        // PlaybackView.
        assertEquals("layout/video_player_fragment_0", binding.root.tag)
        assertTrue(binding.playbackView === binding.root)
        val mapper = DataBinderMapperImpl()
        // The mapper returns null for a layout it does not bind, and fails for a view whose tag
        // names another layout.
        assertNull(mapper.getDataBinder(null, binding.root, R.layout.red_galaxy_playback_view))
        val untagged = View(controller.get()).apply { tag = "layout/other_0" }
        assertTrue(runCatching { mapper.getDataBinder(null, untagged, R.layout.video_player_fragment) }.isFailure)
    }
}
