/*
 * Wraps a StyledPlayerView, a settings panel and an episode controller in one layout, and connects
 * the player's buttons, seek bar, live button and subtitle view to an IxdaDorPlayer. setPlayer
 * hands the player to the inner view, the settings panel and the live button, and registers a
 * volume listener. bindSeekBar must run after setPlayer because it dereferences the stored player
 * with !!. The episode-control methods can switch off the ExoPlayer controller while the episode
 * overlay is shown, and hideEpisodeControls switches it back on. releasePlayer detaches the view
 * from playback but keeps the player reference, so the skip and mute handlers still reach it.
 */
package com.ixdador.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.material.button.MaterialButton
import com.ixdador.player.lib.IxdaDorPlayer
import com.ixdador.ui.widget.RippleImageButton

import app.player.callbacks.FloatCallback
import app.player.core.playback.tracks.TrackFormat
import app.player.ui.R
import player.controls.PlayerControllerHelper
import player.controls.SubtitleStyleMapper
import player.imageview.setDrawableRes
import player.settings.PlayerSeeker
import player.settings.SubtitleStyle
import app.preview.stripe.PreviewThumbnailSizer
import app.preview.stripe.StripesConfig

class PlaybackView
/**
 * Generates the (Context), (Context, AttributeSet) and (Context, AttributeSet, Int) constructors,
 * so the view can be built from Java code or inflated from XML.
 */
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {

    // Only read in resetSkipButtons, which removes it from playerView and clears it.
    private var layoutChangeListener: OnLayoutChangeListener? = null
    private val playerView: StyledPlayerView
    private var positionView: TextView? = null
    // Stays null until setLivePlaybackState runs. While it is null, updateLiveButton leaves the
    // button's activated state unchanged.
    private var liveState: LiveState? = null
    private var durationView: TextView? = null
    private val volumeButton: RippleImageButton
    // Each of these three getters reads the button from episodeControllerView on every access and
    // holds no reference of its own.
    val skipIntroButton: MaterialButton
        get() = episodeControllerView.skipIntroButton

    val watchTillEndButton: MaterialButton
        get() = episodeControllerView.watchTillEndButton

    val nextEpisodeButton: MaterialButton
        get() = episodeControllerView.nextEpisodeButton

    private fun setLivePlaybackState(state: LiveState) {
        liveState = state
        updateLiveButton()
    }

    // Both flags come from the episode controller's countdown jobs, not from the visibility of any
    // view.
    val isSkipIntroShowing: Boolean get() =
        episodeControllerView.isSkipIntroJobActive
    val isNextEpisodeShowing: Boolean get() =
        episodeControllerView.isNextEpisodeJobActive
    private var durationSlashView: TextView? = null
    private val liveButton: RedgeMediaLiveButton
    val fullScreenButton: RippleImageButton
    private val settingsButton: RippleImageButton
    private val skipRewindButton: RippleImageButton
    private val skipForwardButton: RippleImageButton
    private val playPauseButton: RippleImageButton
    val settingsView: PlayerSettingsView
    val episodeControllerView: EpisodeControllerView
    private val playerSeeker =
        PlayerSeeker()

    private var thumbPositionView: TextView? = null

    private var stripeImageView: AppCompatImageView? = null

    private var titleView: TextView? = null

    // Text overlays flashed by the skip buttons
    private var skipForwardTextView: TextView
    private var skipRewindTextView: TextView

    private val seekBar: RedgeMediaSeekBar
    private var player: IxdaDorPlayer? = null

    private val closeButton: RippleImageButton

    // The getter never returns null: with no listener stored it returns one that calls toggleMute.
    // The setter installs the given listener on volumeButton, or one that calls onMuteClick when
    // given null.
    internal var muteBtnClickListener: OnClickListener? = null
        get() = field ?: OnClickListener { toggleMute() }
        set(value) {
            field = value
            volumeButton.setOnClickListener(value ?: OnClickListener { onMuteClick() })
        }

    private var scaleDetector: ScaleGestureDetector? = null

    // The getter never returns null. With nothing stored, the default action hides the controller
    // and opens the settings panel, but only if the panel is not already visible. Assigning null
    // restores this default.
    var onSettingsButtonClickCallback: (() -> Unit)? = null
        get() {
            return field ?: {
                if (!settingsView.isVisible) {
                    hidePlayerController()
                    settingsView.visibility = VISIBLE
                }
            }
        }

    // Every non-null val must be assigned here. Controls inside the player's controller layout are
    // looked up under playerView, while the settings panel, the episode controller and the skip
    // text overlays are looked up under this layout.
    init {
        inflate(context, R.layout.red_galaxy_playback_view, this)

        playerView = findViewById(R.id.player_view)
        seekBar = playerView.findViewById(R.id.playerSeekBar)
        titleView = playerView.findViewById(R.id.videoTitle)
        positionView = playerView.findViewById(R.id.player_position)
        durationView = playerView.findViewById(R.id.player_duration)
        durationSlashView = playerView.findViewById(R.id.duration_slash)
        thumbPositionView = playerView.findViewById(R.id.thumbPosition)
        stripeImageView = playerView.findViewById(R.id.stripeImage)
        liveButton = playerView.findViewById(R.id.liveBtn)

        volumeButton = playerView.findViewById(R.id.volumeBtn)
        fullScreenButton = playerView.findViewById(R.id.fullScreenBtn)
        settingsButton = playerView.findViewById(R.id.settingsBtn)
        closeButton = playerView.findViewById(R.id.closeBtn)
        skipRewindButton = playerView.findViewById(R.id.skipRewind)
        skipForwardButton = playerView.findViewById(R.id.skipForward)
        playPauseButton = playerView.findViewById(R.id.exo_play_pause)
        settingsView = findViewById(R.id.playback_settings_view)
        episodeControllerView = findViewById(R.id.episode_control_view)

        // cache skip overlays
        skipForwardTextView = findViewById(R.id.skipForwardText)
        skipRewindTextView = findViewById(R.id.skipRewindText)

        // Looks up the same views already stored in skipForwardButton, skipRewindButton and
        // settingsButton, and attaches the click handlers.
        playerView.findViewById<ImageButton>(R.id.skipForward).setOnClickListener {
            onSkipForwardClick()
        }
        playerView.findViewById<ImageButton>(R.id.skipRewind).setOnClickListener {
            onSkipRewindClick()
        }

        playerView.findViewById<ImageButton>(R.id.settingsBtn).setOnClickListener {
            onSettingsClick()
        }

        // The backing field is still null at this point, so the getter supplies the toggleMute
        // listener.
        volumeButton.setOnClickListener(muteBtnClickListener)
        // Closing the episode overlay also switches the ExoPlayer controller back on, through
        // hideEpisodeControls.
        episodeControllerView.onCloseButtonClickCallback = {
            hideEpisodeControls()
        }
    }

    // CURRENT sets the button activated and DELAYED clears it. A null liveState skips the update
    // entirely.
    internal fun updateLiveButton() { liveButton.apply {
        liveState?.apply {
            when (this) {
                LiveState.CURRENT -> setActivated(true)
                LiveState.DELAYED -> setActivated(false)
            }
        }
    } }

    suspend fun showEpisodeController(
        counter: Int,
        endOfStream: Boolean,
        nextEpisodeText: String,
        nextEpisodeTextPlaceHolder: String,
        watchTillEndText: String,
        useController: Boolean?,
        onClick: () -> Unit
    ) {
        // A null useController throws. False hides the controller and disables it until
        // hideEpisodeControls turns it back on.
        if (!useController!!) {
            hidePlayerController()
            playerView.setUseController(false)
        }
        // The overlay is made visible before the countdown starts, so its buttons are on screen
        // when the countdown runs.
        episodeControllerView.visibility = VISIBLE
        episodeControllerView.startNextEpisodeCountDown(
            counter = counter,
            endOfStream = endOfStream,
            nextEpisodeText = nextEpisodeText,
            nextEpisodeTextPlaceHolder = nextEpisodeTextPlaceHolder,
            watchTillEndText = watchTillEndText,
            callback = onClick,
        )
    }

    // Hides the settings panel before showing the skip-intro button, so the two overlays never
    // show at once. A null useController throws here too, and false disables the controller until
    // hideEpisodeControls runs.
    suspend fun showEpisodeWithSettings(timeInSeconds: Int, text: String, useController: Boolean?, onClick: () -> Unit) { with(settingsView) {
        visibility = GONE
    }

        if (!useController!!) {
            hidePlayerController()
            playerView.setUseController(false)
        }
        episodeControllerView.visibility = VISIBLE
        episodeControllerView.showSkipIntroButton(timeInSeconds, text, onClick)
    }

    /**
     * Bind current stream information to the playback view
     */
    internal fun bindStreamInfo(
        stripesConfig: StripesConfig,
        duration: Int?,
        ratio: Float
    ) {
        // Converts milliseconds to whole seconds with integer division, so 90500 becomes 90. A
        // null duration is passed on as null. stripeImageView must have been found during
        // inflation, or the !! throws.
        seekBar.let {
            val durationSeconds = duration?.div(1000)
            it.setThumbPreviewView(stripeImageView!!)
            it.loadThumbPreview(stripesConfig, durationSeconds, ratio)
        }
    }

    // Registered in bindSeekBar. While the user touches the seek bar, the flag is passed on so
    // PlayerControllerHelper can toggle the controller's hide callbacks.
    private fun notifyControllerViewAboutProgressTouch(isTouching: Boolean) {
        PlayerControllerHelper.toggleHideCallbacks(playerView, isTouching)
    }

    internal fun applyStripeImage(config: StripesConfig, ratio: Float) {
        // Sizes the preview image from the stripe's width and height, adjusted by the given ratio.
        PreviewThumbnailSizer.applyThumbnailSize(context, config.stripeWidth, config.stripeHeight, stripeImageView!!, ratio)
    }

    internal fun initScaleDetector() {
        val onScaleGestureListener = object : ScaleGestureDetector.OnScaleGestureListener {
            // Keeps the last scaleFactor seen. It starts at 0 and carries over between gestures.
            private var scale: Float = 0f

            override fun onScale(detector: ScaleGestureDetector?): Boolean {
                detector?.also {
                    scale = it.scaleFactor
                }
                // Returning false tells ScaleGestureDetector not to consume the event, so
                // scaleFactor keeps growing relative to the gesture's start instead of the
                // previous event.
                return false
            }

            override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector?) {
                // A net pinch-out (a factor above 1, such as 1.3) switches to ZOOM. Any other
                // result, including exactly 1, switches to FIT.
                if (scale > 1) {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                } else {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                }
            }
        }
        scaleDetector = ScaleGestureDetector(context, onScaleGestureListener)
    }

    internal fun bindSeekBar(
        defaultSkipAmount: Long? = null,
        allowSelfTransition: Boolean? = false,
        showHours: Boolean? = false
    ) {
        // Requires setPlayer to have run and the position, duration and thumb text views to exist,
        // because each is dereferenced with !!.
        seekBar.also {
            it.setPlayer(player!!)
            it.observePlaybackState(null, null)
            it.setDefaultPosition(defaultSkipAmount, showHours)
            it.setPositionTextView(thumbPositionView!!)
            it.setCurrentPositionTextView(positionView!!)
            it.setDurationTextView(durationView!!, allowSelfTransition)
            it.setOnProgressTouchCallback(::notifyControllerViewAboutProgressTouch)
        }
    }

    // Shows both skip buttons again and detaches the stored layout listener, if there is one,
    // exactly once.
    internal fun resetSkipButtons() {
        skipRewindButton.visibility = VISIBLE
        skipForwardButton.visibility = VISIBLE
        layoutChangeListener?.let {
            playerView.removeOnLayoutChangeListener(it)
            layoutChangeListener = null
        }
    }

    // Any volume above 0 shows the "on" icon. A volume of 0 shows the "off" icon.
    private fun updateVolumeIcon(volume: Float) {
        volumeButton.setDrawableRes(
            if (volume > 0) R.drawable.ic_volume_on else R.drawable.ic_volume_off
        )
    }

    // Initialised after the init block, so bindPlayer must not run before construction finishes.
    private val volumeListener = FloatCallback { volume ->
        updateVolumeIcon(volume)
    }

    // Does nothing when no player is set. setPlayer calls it after storing the reference.
    fun bindPlayer() { player?.also {
        it.addVolumeListener(volumeListener)
    } }

    fun resetLiveButton() {
        liveButton.reset()

        // Reapplies the current liveState on top of whatever reset left on the button.
        updateLiveButton()
    }

    fun clearScaleDetector() {
        // The touch listener stays attached, but its scaleDetector?. call becomes a no-op.
        scaleDetector = null
    }

    internal fun setupScaleGesture() {
        initScaleDetector()
        playerView.setOnTouchListener { v, event ->
            scaleDetector?.onTouchEvent(event)
            // Returning false lets the player view handle the touch as well, for example to toggle
            // its controller.
            false
        }
    }

    fun setPlayer(player: IxdaDorPlayer) {
        // The player reference is stored before bindPlayer runs, because bindPlayer reads
        // this.player.
        playerView.player = player.exoPlayer
        this.player = player
        settingsView.setPlayer(player)
        liveButton.setPlayer(player)
        bindPlayer()
    }

    fun hidePlayerController() {
        playerView.hideController()
    }

    fun hideEpisodeControls() {
        // Re-enables the controller first, then cancels whichever countdowns are still active
        // before hiding the overlay.
        playerView.useController = true
        if (episodeControllerView.isNextEpisodeJobActive) {
            episodeControllerView.cancelNextEpisodeCountDown()
        }
        if (episodeControllerView.isSkipIntroJobActive) {
            episodeControllerView.cancelSkipIntroCountdown()
        }
        episodeControllerView.visibility = GONE
    }

    fun resetSeekBar() {
        seekBar.clearThumbPreviews()
    }

    // Detaches the player from the view, stops seek bar progress updates, restores the default
    // settings action and resets the live and skip buttons. The IxdaDorPlayer reference itself
    // is kept.
    fun releasePlayer() {
        playerView.player = null
        seekBar.releaseProgressSubscriptions()
        // The getter falls back to the default action that opens the settings panel.
        onSettingsButtonClickCallback = null
        resetLiveButton()
        resetSkipButtons()
    }

    fun setBufferingVisible(isVisible: Boolean) {
        // When visible, the buffering indicator appears only while playback is meant to be
        // playing. Otherwise it never appears.
        playerView.setShowBuffering(
            if (isVisible) StyledPlayerView.SHOW_BUFFERING_WHEN_PLAYING else StyledPlayerView.SHOW_BUFFERING_NEVER
        )
    }

    // Replaces any earlier click listener, so only the last CloseListener passed in is called.
    fun setCloseButtonOnClickListener(onClick: CloseListener) {
        closeButton.apply {
            setOnClickListener { onCloseClicked(onClick) }
        }
    }

    fun setCloseButtonVisible(isVisible: Boolean) {
        closeButton.visibility = if (isVisible) VISIBLE else GONE
    }

    fun setControllerVisibilityListener(onControllerVisibilityChange: ControllerVisibilityListener) {
        // Forwards the visibility value from StyledPlayerView unchanged to the caller's listener.
        playerView.setControllerVisibilityListener(StyledPlayerView.ControllerVisibilityListener {
            onControllerVisibilityChange.onVisibilityChanged(it)
        })
    }

    fun setCurrentProgressVisible(isVisible: Boolean?) {
        // A null argument throws. A null text view is skipped.
        positionView?.visibility = if (isVisible!!) VISIBLE else GONE
    }

    fun setDurationVisible(isVisible: Boolean?) {
        durationSlashView?.visibility = if (isVisible!!) VISIBLE else GONE
        durationView?.visibility = if (isVisible!!) VISIBLE else GONE
    }

    // Passes the fraction to the mapper unchanged. The scaled variant below treats its value as a
    // multiple of the default size instead. Both methods do nothing when subtitleView is null.
    fun setFractionalSubtitlesSize(fraction: Float) {
        playerView.subtitleView?.also {
            SubtitleStyleMapper.setTextSizeRaw(fraction, it)
        }

    }

    fun setFullScreenButtonVisible(isVisible: Boolean) {
        fullScreenButton.visibility = if (isVisible) VISIBLE else GONE
    }

    fun setIconsColor(@ColorInt color: Int) {
        // All seven control buttons, plus both panels' close icons, are given the same tint.
        listOf(
            playPauseButton,
            skipRewindButton,
            skipForwardButton,
            volumeButton,
            closeButton,
            settingsButton,
            fullScreenButton,
        ).forEach { btn ->
            btn.setTintColor(color)
        }
        settingsView.setCloseIconColor(color)
        episodeControllerView.setCloseIconColor(color)
    }

    fun setLiveButtonVisible(isVisible: Boolean) {
        liveButton.visibility = if (isVisible) VISIBLE else GONE
    }

    fun setLoaderColor(@ColorInt color: Int) {
        (findViewById<View>(R.id.exo_buffering) as ProgressBar).indeterminateTintList =
            ColorStateList.valueOf(color)
    }

    fun setPlayerBackgroundColor(@ColorInt color: Int) {
        playerView.setBackgroundColor(color)
    }

    fun setPlayerResizeMode(mode: Int) {
        playerView.resizeMode = mode
    }

    // Sets the text color of all text elements
    fun setTextsColor(@ColorInt color: Int) {
        // liveButton can sit in this list only because it is a TextView. The nullable views are
        // skipped when they are absent.
        listOf(
            skipForwardTextView,
            skipRewindTextView,
            liveButton,
            titleView,
            positionView,
            durationSlashView,
            durationView,
            thumbPositionView
        ).forEach { tv ->
            tv?.setTextColor(color)
        }
    }

    private fun hideView(view: View) {
        view.visibility = INVISIBLE
    }

    // The fade runs from 0 to 1 and is reversed once, taking twice the duration in total: 500 ms
    // in and 500 ms out for the skip buttons. The posted hide runs on a later pass of the message
    // loop, after startAnimation has been called.
    private fun showFlicker(view: View, duration: Long) {
        view.apply {
            visibility = VISIBLE
            val animation = AlphaAnimation(0f, 1f)
            with(animation) {
                repeatCount = 1
                repeatMode = Animation.REVERSE
                setDuration(duration)
            }
            view.post {
                hideView(view)
            }
            startAnimation(animation)
        }
    }

    fun setSettingsButtonVisible(isVisible: Boolean) {
        settingsButton.visibility = if (isVisible) VISIBLE else GONE
    }

    fun setSkipForwardButtonVisible(isVisible: Boolean) {
        skipForwardButton.visibility = if (isVisible) VISIBLE else GONE
    }

    fun setSkipRewindButtonVisible(isVisible: Boolean) {
        skipRewindButton.visibility = if (isVisible) VISIBLE else GONE
    }

    fun setSubtitleVisible(isVisible: Boolean) {
        if (isVisible) {
            playerView.subtitleView?.visibility = VISIBLE
        } else {
            playerView.subtitleView?.visibility = GONE
        }
    }

    fun setSubtitlesSizeAsMultipleDefaultSize(size: Float) {
        playerView.subtitleView?.also {
            SubtitleStyleMapper.setTextSizeScaled(size, it)
        }
    }

    fun setSubtitlesStyle(subtitleStyle: SubtitleStyle) {
        playerView.subtitleView?.also {
            SubtitleStyleMapper.applyStyle(subtitleStyle, it)
        }
    }

    fun setTimeBarVisible(isVisible: Boolean) {
        seekBar.visibility = if (isVisible) VISIBLE else GONE
    }

    // The mapper turns the available track formats into label and format pairs for the settings
    // panel's list.
    fun setTrackFormatItemMapper(trackMapper: (List<TrackFormat>) -> List<Pair<String, TrackFormat>>) {
        settingsView.trackFormatItemMapper = trackMapper
    }

    fun setTrackItemClickListener(trackClick: (TrackFormat) -> Unit) {
        settingsView.onTrackItemClickCallback = trackClick
    }

    // The mute listener's getter uses this as its default action, and onMuteClick is the setter's
    // fallback. Both do nothing without a player.
    private fun toggleMute() {
        player?.also {
            it.isMuted = !it.isMuted
        }
    }

    private fun onCloseClicked(onClose: CloseListener) {
        onClose.onClose()
    }

    // Does nothing when no player is set. Otherwise it seeks by the capped distance and flashes
    // the forward overlay.
    private fun onSkipForwardClick() {
        player?.also {
            val seekValue = getSeekDistance(isForwardSeek = true)
            playerSeeker.fastForward(it, seekValue)
            showFlicker(skipForwardTextView, 500L)
        }
    }

    private fun onSkipRewindClick() {
        player?.also {
            val seekValue = getSeekDistance(isForwardSeek = false)
            playerSeeker.rewind(it, seekValue)
            showFlicker(skipRewindTextView, 500L)
        }
    }

    // Clamps the seek bar's distance to the nearest end into the range 0 to 10000. For example,
    // 25000 becomes 10000, 3500 stays 3500, and 0 or any negative value becomes 0, which stops the
    // seek from moving past either end.
    private fun getSeekDistance(isForwardSeek: Boolean): Int {
        val seekValue =
            if (isForwardSeek) {
                seekBar.getDistanceFromMaxPosition()
            } else {
                seekBar.getDistanceFromMinPosition()
            }
        return when {
            seekValue >= 10000 -> 10000
            seekValue in (1..9999) -> seekValue
            else -> 0
        }
    }

    private fun onSettingsClick() {
        // The getter always supplies an action, either the caller's callback or the default that
        // opens the panel.
        val callback = onSettingsButtonClickCallback
        if (callback != null) {
            callback()
        }
    }

    private fun onMuteClick() {
        player?.also {
            it.isMuted = !it.isMuted
        }
    }

    companion object

    // As a fun interface it can be passed as a lambda. It is called only when the close button is
    // clicked.
    fun interface CloseListener {
        fun onClose()
    }

    fun interface ControllerVisibilityListener {
        fun onVisibilityChanged(visibility: Int)
    }

    // Selects the live button's activated state in updateLiveButton.
    internal enum class LiveState {
        CURRENT, DELAYED;
    }
}
