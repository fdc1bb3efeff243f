/*
 * Exercises PlaybackView with an IxdaDorPlayer on a real activity, drawing with native graphics so
 * pixel checks see rendered output. play() wires the view to the player and its seek bar before
 * setting the source, then waits for playback. The tests drive the controls by clicks and
 * synthetic touch events, advance the paused main looper with idle() or waitUntil, and read back
 * player state, labels, drawables and pixels. Episode and skip-intro tests call the view's
 * suspending entry points inside runBlocking and time their countdowns by idling the looper.
 * tearDown releases the view's player before the player itself, then closes the support.
 */
package com.ixdador.ui.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.player.ui.R
import app.preview.stripe.StripesConfig
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.ixdador.player.lib.IxdaDorPlayer
import com.ixdador.player.lib.PlayerTestSupport
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import player.core.VideoPlayer.PlayerState
import player.core.dataSourceDescription
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w640dp-h360dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlaybackViewTest {
    private val support = PlayerTestSupport()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // PreviewThumbnailSizer needs a context with a display, which an activity's lacks under Robolectric
    private val context = ContextThemeWrapper(activity.createDisplayContext(activity.windowManager.defaultDisplay), R.style.AppTheme)
    /**
     * Set as the activity's content so it is laid out and drawn with the window.
     */
    private val view = PlaybackView(context).also { activity.setContentView(it) }
    private val player = IxdaDorPlayer(context)
    /**
     * Looked up once at construction, which works because PlaybackView has inflated its layout by
     * then.
     */
    private val seekBar: RedgeMediaSeekBar = find(R.id.playerSeekBar)
    private val playerView: StyledPlayerView = find(R.id.player_view)

    @After
    fun tearDown() {
        view.releasePlayer()
        player.release()
        support.close()
    }

    private fun <T : View> find(id: Int): T = view.findViewById(id)
    private fun text(id: Int) = find<TextView>(id).text.toString()
    /**
     * Runs the paused main looper's tasks for ms of fake time, which is what drives the view's
     * timers.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun play(path: String) {
        player.initializePlayer()
        view.setPlayer(player)
        // Bound before the source is set, so the bar sees the first duration and position updates.
        view.bindSeekBar()
        player.setDataSource(dataSourceDescription { setSourceUri(support.uri(path)) })
        player.play(true)
        support.waitUntil { player.getPlayerState() == PlayerState.PLAYING }
    }

    private fun touch(target: View, action: Int, x: Float, y: Float) =
        target.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))

    private fun shot(): Bitmap {
        val root = activity.window.decorView
        // Sized to the decor view after layout, so the bitmap covers the whole window, controller
        // included.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        return bitmap
    }

    @Test
    fun playsDashWithSeekBarSkipMuteDragPreviewAndSettingsPanel() {
        play("files/dash/twelve-seconds.mpd")
        player.pause()
        // Waits until the bar spans the 12 s stream and shows the paused position, so the labels
        // read below are settled.
        support.waitUntil { seekBar.max == 12_000 && seekBar.progress.toLong() == player.currentPosition }
        assertEquals("00:12", text(R.id.player_duration))
        // The paused position is under ten seconds, so it renders as 00:0 followed by its whole
        // seconds.
        assertEquals("00:0${player.currentPosition!! / 1_000}", text(R.id.player_position))

        // skip forward moves 10 s; rewinding waits for the bar, which measures the room left
        val start = player.currentPosition!!
        find<View>(R.id.skipForward).performClick()
        // The skip seeks the player at once; the bar and its label catch up on later updates.
        assertEquals(start + 10_000, player.currentPosition)
        support.waitUntil { seekBar.progress >= 10_000 }
        // From a start of, say, 1,400 ms the skip lands on 11,400 and the label reads 00:11.
        assertEquals("00:1${start / 1_000}", text(R.id.player_position))
        find<View>(R.id.skipRewind).performClick()
        assertEquals(start, player.currentPosition)
        // exactly ten seconds of room is a full skip
        player.seekTo(10_000)
        support.waitUntil { seekBar.progress == 10_000 }
        find<View>(R.id.skipRewind).performClick()
        assertEquals(0L, player.currentPosition)

        // a stream with no live offset is never behind the live edge
        find<RedgeMediaLiveButton>(R.id.liveBtn).apply { performClick(); assertFalse(isActivated) }

        val volume = find<ImageView>(R.id.volumeBtn)
        volume.performClick()
        // Tapping the button mutes the player at once; the icon change follows later through the
        // ripple's first layer.
        assertTrue(player.isMuted)
        support.waitUntil { shadowOf((volume.drawable as RippleDrawable).getDrawable(0)).createdFromResId == R.drawable.ic_volume_off }

        find<TextView>(R.id.videoTitle).text = "Twelve seconds"
        playerView.showController()
        idle(500)
        val controls = shot()
        val skip = IntArray(2).also { find<View>(R.id.skipForward).getLocationInWindow(it) }
        // The skip button's icon has this colour at 32 by 6 pixels from its position in the
        // window.
        assertEquals(0xFF1565C0.toInt(), controls.getPixel(skip[0] + 32, skip[1] + 6))

        // dragging shows the sprite frame, keeps the controller up and seeks where the finger lets go
        view.bindStreamInfo(StripesConfig(9, 16, 10, 2, support.server.baseUrl() + "files/sprite-{index}.png"), 12_000, 4f)
        player.play(true)
        playerView.showController()
        val stripe = find<ImageView>(R.id.stripeImage)
        // The x of a quarter of the track between the paddings, which on the 12 s stream maps to
        // about 3,000 ms.
        val quarter = seekBar.paddingLeft + (seekBar.width - seekBar.paddingLeft - seekBar.paddingRight) / 4f
        touch(seekBar, MotionEvent.ACTION_DOWN, quarter, seekBar.height / 2f)
        support.waitUntil { stripe.visibility == View.VISIBLE }
        // The sprite served for this frame has red at pixel 8, 4.
        assertEquals(Color.RED, (stripe.drawable as BitmapDrawable).bitmap.getPixel(8, 4))
        // Holding the finger down for 6 s keeps the controller fully shown; after release, 5.5 s
        // of idling lets it hide.
        idle(6_000)
        assertTrue(playerView.isControllerFullyVisible)
        touch(seekBar, MotionEvent.ACTION_UP, quarter, seekBar.height / 2f)
        assertEquals(View.GONE, stripe.visibility)
        // The seek lands at the quarter mark on release: 12,000 / 4 = 3,000 ms, give or take 300.
        assertEquals(3_000.0, player.currentPosition!!.toDouble(), 300.0)
        idle(5_500)
        assertFalse(playerView.isControllerFullyVisible)

        // the settings panel lists the qualities; a click selects one on the player
        find<View>(R.id.settingsBtn).performClick()
        assertEquals(View.VISIBLE, view.settingsView.visibility)
        val qualities = view.settingsView.findViewById<HeaderRecyclerViewWrapper>(R.id.videoTrackList)
        assertEquals("Quality", qualities.header.text)
        // Rows appear once the track list is bound: two qualities and Auto.
        support.waitUntil { qualities.recyclerView.childCount == 3 }
        fun rows() = (0 until 3).map { qualities.recyclerView.getChildAt(it).findViewById<TextView>(R.id.trackName) }
        assertEquals(listOf("54p, 0.06Mbps", "108p, 0.12Mbps", "Auto"), rows().map { it.text.toString() })
        assertEquals(listOf(false, false, true), rows().map { it.isSelected })
        rows()[1].performClick()
        // Choosing the second quality clears Auto, since only the chosen row is marked.
        support.waitUntil { rows().map { it.isSelected } == listOf(false, true, false) }
    }

    @Test
    fun liveSeekBarExtrapolatesTheStillEdgeAndTheLiveButtonGoesBackToItWhenFarBehind() {
        play("files/dash/live.mpd")
        assertTrue(player.isLive)
        val edge = player.playbackWindow!!.livePosition
        // Waits until the bar's live default position has moved at least a second past the edge
        // the window reported, so the extrapolation shows.
        support.waitUntil { (seekBar.getLiveDefaultPositionEpochMillis() ?: 0) >= edge + 1_000 }
        val extrapolated = seekBar.getLiveDefaultPositionEpochMillis()!!
        // The bar moves its estimate of the edge in 250 ms steps from the window's live position,
        // so an edge plus 1,250 ms passes and plus 1,100 would not.
        assertEquals(0L, (extrapolated - edge) % 250)
        // For a live stream the duration label shows the extrapolated edge as local wall-clock
        // time.
        assertEquals(SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(extrapolated)), text(R.id.player_duration))

        // the window starts a minute behind the server clock the manifest names
        val live = find<RedgeMediaLiveButton>(R.id.liveBtn)
        assertFalse(live.isActivated)
        // The click jumps back to the edge; activated marks being there.
        live.performClick()
        assertTrue("live offset ${player.exoPlayer?.currentLiveOffset}", live.isActivated)
    }

    @Test
    fun aFixedLiveWindowTimesTheDragFromItsStartUntilTheBarIsObservedWithoutOne() {
        play("files/dash/live.mpd")
        val start = player.playbackWindow!!.startPosition
        val label = find<TextView>(R.id.thumbPosition)
        val quarter = seekBar.paddingLeft + (seekBar.width - seekBar.paddingLeft - seekBar.paddingRight) / 4f
        // A fixed window from 2 s to 8 s after the live window's start gives the bar a 6,000 ms
        // range.
        seekBar.observePlaybackState(start + 2_000, start + 8_000)
        seekBar.setPositionTextView(label)
        player.pause()
        support.waitUntil { seekBar.max == 6_000 }
        touch(seekBar, MotionEvent.ACTION_DOWN, quarter, seekBar.height / 2f)
        // The thumb label times the drag from the fixed window's start: a quarter of 6,000 puts
        // progress near 1,500, shown as the clock time of the live start plus 3,500 ms.
        assertEquals(SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(start + 2_000 + seekBar.progress)), label.text.toString())
        touch(seekBar, MotionEvent.ACTION_UP, quarter, seekBar.height / 2f)

        // Clearing the fixed window returns the bar to the player's own window, which the test
        // waits to reach 8,000 ms.
        seekBar.observePlaybackState(null, null)
        player.play(true)
        support.waitUntil { seekBar.max == 8_000 }
        touch(seekBar, MotionEvent.ACTION_DOWN, quarter, seekBar.height / 2f)
        touch(seekBar, MotionEvent.ACTION_UP, quarter, seekBar.height / 2f)
        // Without the fixed window, release seeks to the bar's own progress, give or take 300 ms.
        assertEquals(seekBar.progress.toDouble(), player.currentPosition!!.toDouble(), 300.0)
    }

    @Test
    fun nextEpisodeCountsDownToItsCallbackAndClosingCancelsSkipIntro() {
        var next = 0
        // A 3 s countdown with the {s} placeholder: the label reads Next in 3, then Next in 2 a
        // second later, and the callback runs once after three.
        runBlocking { view.showEpisodeController(3, false, "Next in {s}", "{s}", "Watch credits", false) { next++ } }
        // While the episode controller shows, the player view's own controller is off.
        assertFalse(playerView.useController)
        // Idling zero ms runs what the call posted, so the first label is set.
        idle(0)
        assertEquals("Next in 3", view.nextEpisodeButton.text.toString())
        assertEquals(View.VISIBLE, view.watchTillEndButton.visibility)
        idle(1_000)
        assertEquals("Next in 2", view.nextEpisodeButton.text.toString())
        idle(2_000)
        assertEquals(1, next)

        var skipped = 0
        runBlocking { view.showEpisodeWithSettings(2, "Skip intro", true) { skipped++ } }
        assertTrue(view.isSkipIntroShowing)
        assertEquals("Skip intro", view.skipIntroButton.text.toString())
        // Closing before the 2 s run out cancels the skip, so its callback never fires even after
        // 3 s.
        find<View>(app.ui.res.R.id.closeController).performClick()
        idle(3_000)
        assertEquals(0, skipped)
        assertFalse(view.isSkipIntroShowing)
        assertEquals(View.GONE, view.episodeControllerView.visibility)
        // Closing hands the controller back to the player view.
        assertTrue(playerView.useController)
    }

    @Test
    fun showingSkipIntroOrTheCountdownAgainCancelsTheRunningOne() {
        val calls = mutableListOf<String>()
        // Each helper starts one run and idles zero ms so that its first tick is posted.
        fun skip(name: String) = runBlocking { view.showEpisodeWithSettings(2, "Skip intro", true) { calls += name } }.also { idle(0) }
        fun next(name: String) =
            runBlocking { view.showEpisodeController(2, false, "Next in {s}", "{s}", "Watch credits", true) { calls += name } }.also { idle(0) }
        skip("skip 1")
        idle(1_000)
        skip("skip 2")
        idle(2_000)
        next("next 1")
        idle(1_000)
        next("next 2")
        idle(2_000)
        // Each second call replaces the first before it fires: skip 2 starts at 1 s and fires at 3
        // s, while skip 1, due at 2 s, was already cancelled; the two countdowns go the same way.
        assertEquals(listOf("skip 2", "next 2"), calls)
    }

    @Test
    fun skinColoursCloseSubtitlesLoaderAndPinchBetweenZoomAndFit() {
        view.setIconsColor(Color.RED)
        listOf(R.id.skipForward, R.id.volumeBtn, R.id.fullScreenBtn, R.id.closeSettings, R.id.closeController).forEach {
            // The icon tint reaches every control icon listed here.
            assertEquals(Color.RED, find<ImageView>(it).imageTintList!!.defaultColor)
        }
        view.setTextsColor(Color.GREEN)
        assertEquals(Color.GREEN, find<TextView>(R.id.player_position).currentTextColor)
        view.setLoaderColor(Color.BLUE)
        assertEquals(Color.BLUE, find<ProgressBar>(R.id.exo_buffering).indeterminateTintList!!.defaultColor)
        var closed = false
        view.setCloseButtonOnClickListener { closed = true }
        find<View>(R.id.closeBtn).performClick()
        assertTrue(closed)
        view.setSubtitleVisible(false)
        // Hiding subtitles sets the player view's subtitle view to gone.
        assertEquals(View.GONE, playerView.subtitleView!!.visibility)

        view.setupScaleGesture()
        pinch(300f, 400f)
        // Spreading the fingers from 300 to 400 px switches to zoom.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView.resizeMode)
        pinch(300f, 200f)
        // Pinching from 300 to 200 px goes back to fit.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView.resizeMode)
        view.clearScaleDetector()
        pinch(300f, 400f)
        // Once the detector is cleared, pinches leave the resize mode alone.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView.resizeMode)
    }

    /** Two fingers on the player, apart by [from] and then by [to] pixels. */
    private fun pinch(from: Float, to: Float) {
        val time = SystemClock.uptimeMillis()
        val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        fun event(action: Int, span: Float) = MotionEvent.obtain(time, time, action, 2, properties,
            Array(2) { MotionEvent.PointerCoords().apply { x = 320f + (it - 0.5f) * span; y = 100f } }, 0, 0, 1f, 1f, 0, 0, 0, 0)
        // The first finger lands where pointer 0 of the starting span sits, so the following
        // two-pointer events agree with it.
        touch(playerView, MotionEvent.ACTION_DOWN, 320f - from / 2, 100f)
        // The pointer index in the action's high bits marks pointer 1 as the one going down.
        playerView.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), from))
        // A halfway move, 350 px for 300 to 400, gives the scale detector a step before the final
        // span.
        playerView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, (from + to) / 2))
        playerView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, to))
        playerView.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), to))
        touch(playerView, MotionEvent.ACTION_UP, 320f - to / 2, 100f)
    }
}
