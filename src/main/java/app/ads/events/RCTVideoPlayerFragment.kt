/*
 * Runs a full-screen video player fragment: it builds an IxdaDorPlayer with an IMA ads controller,
 * binds the player's controls, and sends player and ad state to two PublishSubjects. Setup runs in
 * a fixed order. onCreateView inflates the binding, bindViews caches the child views, applySkin
 * colours them, and initializePlayer creates the player, reads the configs from the arguments and
 * calls setUpPlayback, which registers the listeners. bindConfigAndUi then loads the source and
 * starts a once-a-second position ticker. That ticker drives the replay button and the
 * next-episode and skip-intro overlays. The overlays are gated by shared allow-flags, and during
 * ads isPlayingAd() and isPostRollPending silence most player events. onDestroyView stops the
 * ticker, removes the listeners, releases the player and the ads controller, and nulls binding and
 * player.
 */
package app.ads.events

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.mediarouter.app.MediaRouteButton
import app.config.LanguageConfig
import app.config.StripeSettingsMapper
import app.player.databinding.VideoPlayerFragmentBinding
import app.playback.error.PlaybackErrorMapper
import app.playback.media.setImmersiveMode
import app.playback.media.toAbsoluteUrl
import app.logging.CrashlyticsLogger
import app.logging.LoggingException
import app.servertime.ServerTimeStore
import app.ui.AdEventMapper
import app.ui.CastButtonDrawables
import app.ui.ColorStateListFactory
import app.ui.DeviceTypes
import app.ui.AppResourceAccess
import app.ui.IntRangeChecks
import app.ui.updateHeightForText
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.gemius.sdk.stream.Player
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textview.MaterialTextView
import com.ixdador.player.lib.IxdaDorPlayer
import com.ixdador.ui.view.PlaybackView
import com.ixdador.ui.view.RedgeMediaSeekBar
import com.ixdador.ui.widget.RippleImageButton
import com.renrevel.dataconfig.LiveProgrammeConfig
import com.renrevel.dataconfig.NextEpisodeConfig
import com.renrevel.dataconfig.SkipIntroConfig
import com.renrevel.dataconfig.StripeConfig
import com.renrevel.dataconfig.TrackingConfig
import com.renrevel.dataconfig.VideoPlayerConfig
import com.renrevel.error.ErrorModel
import com.renrevel.modules.gemius.GemiusModule
import com.renrevel.rctvideoplayer.RCTVideoPlayerViewManager
import com.renrevel.ui.AdvisorsView
import com.renrevel.ui.RatingView
import com.tvp.vodtv.mobile.R
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player.DISCONTINUITY_REASON_SEEK
import com.google.android.exoplayer2.Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT
import player.core.DataSourceDescription.SubtitleType
import app.player.ExoPlayerSdk
import app.player.callbacks.IntegerListCallback
import app.player.callbacks.LongCallback
import app.player.callbacks.LongPairIntCallback
import app.player.callbacks.PlayerStateCallback
import app.player.callbacks.PlaybackErrorCallback
import app.player.core.playback.tracks.TrackFormat
import app.player.error.PlaybackException
import app.preview.stripe.StripesConfig
import app.tracking.model.ContentData
import app.tracking.model.TrackingSessionConfig
import io.reactivex.subjects.PublishSubject
import player.ads.AdsController
import player.core.HostsConfig
import player.core.VideoPlayer
import player.core.dataSourceDescription
import player.progress.PositionTracker
import player.settings.buildSubtitleStyle
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Player screen around IxdaDorPlayer with IMA ads. Player state goes out on playerEvents and ad
 * events on commandEvents, each as a Pair of state and payload. Positions are sent as whole
 * seconds in strings.
 */
class RCTVideoPlayerFragment : Fragment, PlayerEventSource {
    /**
     * Set in onCreateView and cleared in onDestroyView. Every method that dereferences it with !!
     * (showFullscreenButton, bindCloseButton, setFullscreen, exitFullscreen) throws if called
     * outside that window.
     */
    private var binding: VideoPlayerFragmentBinding? = null

    private val serverTimeStore: ServerTimeStore by inject()
    private val playerViewModel: TrackSelectionViewModel by inject()
    /**
     * Holds the start position in milliseconds. bindConfigAndUi writes it from the config for VOD,
     * releasePlayerResources saves the current position into it, and configureDataSource reads it
     * as the position to start from.
     */
    private val playbackPosition: PlaybackPosition by inject()

    /**
     * launchNextEpisodeOverlay clears both flags so the overlay is launched once per pass through
     * the credits. handleNextEpisodeOverlay sets them back to true when the position returns
     * before creditsTime, and resetPlaybackState sets them to true as well.
     */
    private var isNextEpisodeAllowed = true
    private var isEndCreditsAllowed = true
    private var isReplayVisible = false
    private var imaAdsLoader: AdsController? = null
    /**
     * Set by onPause after it has already emitted AD_PAUSE for a paused ad. The next IMA PAUSED
     * event is then consumed and clears this flag instead of emitting AD_PAUSE a second time.
     */
    private var isAdPaused = false
    /**
     * Set when the last ad of the pod with podIndex -1 completes. While true, emitPlayerEvent
     * drops every event. Only resetPlaybackState clears it.
     */
    private var isPostRollPending = false
    private var player: IxdaDorPlayer? = null
    /**
     * The latest STARTED ad event, cleared on COMPLETED. onPause uses it to emit AD_PAUSE and
     * closeAdIfPlaying uses it to emit AD_CLOSE, so neither emits anything when it is null.
     */
    private var currentAdEvent: AdEvent? = null
    private var videoConfig: VideoPlayerConfig? = null
    private var trackingConfig: TrackingConfig? = null
    private var nextEpisodeConfig: NextEpisodeConfig? = null
    private var skipIntroConfig: SkipIntroConfig? = null
    private var previewSource: StripesConfig? = null

    /**
     * Set by emitError and cleared by resetPlaybackState. While true, emitPlayerStateEvent sends
     * neither DESTROY nor STOPPED.
     */
    private var isErrorShown = false
    private var isFirstLoad = false
    /**
     * Cleared on the first PLAYING state, so the preview strip is bound at most once per fragment
     * instance. resetPlaybackState does not restore it.
     */
    private var isFirstPlay = true
    /**
     * Holds the result of bindPlayerTracks. bindConfigAndUi binds tracks only while this is false,
     * and setUpPlayback resets it.
     */
    private var isDataSourceAttached = false
    /**
     * True from onResume. onPause sets it to false only when it actually paused playing or
     * buffering content. playNextEpisode does nothing while it is false.
     */
    private var isResumed = false

    /**
     * One tracker at a time. startProgressTicker replaces the reference without stopping an older
     * tracker, so callers cancel first, as bindConfigAndUi does.
     */
    private var positionPoller: PositionTracker? = null

    private var castContext: CastContext? = null

    private val playbackViewOrNull: PlaybackView?
        get() = binding?.playbackView

    /**
     * PublishSubject delivers only to observers subscribed at the time of onNext. Events emitted
     * during onCreateView, such as MUTE from setMuted, reach only subscribers that already exist.
     */
    override val playerEvents: PublishSubject<Pair<PlayerEvent, Any?>> = PublishSubject.create()
    override val commandEvents: PublishSubject<Pair<AdState, Any?>> = PublishSubject.create()

    /**
     * Overwritten from the IS_MUTED argument in initializePlayer. Bundle.getBoolean returns false
     * for a missing key, so a missing key makes playback audible.
     */
    private var isMuted = true

    /**
     * Set at the end of setUpPlayback. Before that, setVideoConfig only stores the config, and
     * initializePlayer calls bindConfigAndUi itself.
     */
    private var isSetupDone = false
    /**
     * Read from the IS_FULLSCREEN argument and applied by applyFullscreenState on every
     * bindConfigAndUi. isFullscreenActive also counts it as active.
     */
    private var isFullscreenMode = false
    private var isFullscreenButtonEnabled = false
    private var liveProgrammeConfig: LiveProgrammeConfig? = null
    /**
     * Text of the most recent IMA LOG event. It is written in onAdEvent and read nowhere else in
     * this class.
     */
    private var lastAdLog: String = ""

    private var seekBar: RedgeMediaSeekBar? = null
    /**
     * Assigned in updateCastRemoteIndicator, not in bindViews. setUpCast must therefore run before
     * bindConfigAndUi, which dereferences it with !!.
     */
    private var mediaRouteButton: MediaRouteButton? = null
    private var subtitleButton: RippleImageButton? = null
    private var titleView: MaterialTextView? = null
    private var subtitleView: MaterialTextView? = null
    private var ratingView: RatingView? = null
    private var advisorsView: AdvisorsView? = null
    /**
     * Passed to the IxdaDorPlayer constructor in initializePlayer, so bindViews must fill it
     * before the player is built.
     */
    private var playerView: StyledPlayerView? = null
    private var positionView: MaterialTextView? = null
    private var playPauseButton: RippleImageButton? = null
    private var replayButton: RippleImageButton? = null
    private var liveBadge: MaterialTextView? = null
    private var liveTitleView: MaterialTextView? = null
    private var liveProgressIndicator: LinearProgressIndicator? = null
    private var liveDurationView: MaterialTextView? = null

    /**
     * Each callback is kept in a field so that every remove call in releasePlayerResources passes
     * the same object that the matching add call registered.
     */
    private val playerListener = PlayerStateCallback {
        onPlayerStateChanged(it)
    }

    private val subtitleClickListener = View.OnClickListener {
        onSubtitleToggle(it)
    }

    private val errorListener = PlaybackErrorCallback {
        onPlaybackError(it)
    }

    private val cuePointsListener = IntegerListCallback {
        onCuePointsSet(it)
    }

    private val metadataListener = LongCallback {
        onMetadataChanged(it)
    }

    /**
     * Only seeks and seek adjustments reset the track state and report SEEKED. Positions arrive in
     * milliseconds and are sent in whole seconds.
     */
    private val seekListener = LongPairIntCallback { oldPosition, newPosition, reason ->
        Log.d(TAG, "onPositionDiscontinuity $oldPosition $newPosition $reason")
        // Example: seeking from 90500 ms to 30200 ms re-applies the subtitle track and emits
        // SEEKED with "30". Any other discontinuity reason is ignored.
        if (listOf(DISCONTINUITY_REASON_SEEK, DISCONTINUITY_REASON_SEEK_ADJUSTMENT).contains(reason)) {
            reapplySubtitleTrack()
            emitPlayerEvent(PlayerEvent.SEEKED, (newPosition / 1000).toString())
        }
    }

    /**
     * Both events go through emitPlayerEvent, so they are dropped unless isPlayingAd() is false and no
     * post-roll is pending.
     */
    private val analyticsListener = object : AnalyticsListener {
        override fun onSeekStarted(eventTime: AnalyticsListener.EventTime) {
            // Integer division truncates, so a seek starting at 61999 ms reports "61".
            emitPlayerEvent(PlayerEvent.SEEK_START, (eventTime.currentPlaybackPositionMs / 1000).toString())
        }

        override fun onDownstreamFormatChanged(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
            // Only video format changes are reported. The payload is the new format's bitrate, or
            // "0" when the format is null.
            if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) {
                val format = mediaLoadData.trackFormat
                emitPlayerEvent(PlayerEvent.QUALITY_CHANGED, (if (format != null) format.bitrate else 0).toString())
            }
        }
    }

    private val adEventListener = AdsController.AdEventListener {
        onAdEvent(it)
    }

    private val adErrorListener = AdsController.AdErrorListener {
        onAdError(it)
    }

    /**
     * True only while the playback view reports its next-episode controls as showing. It is false
     * when the view is gone.
     */
    private val isControllerVisible: Boolean
        get() = playbackViewOrNull?.isNextEpisodeShowing == true

    private val isSkipIntroVisible: Boolean
        get() = playbackViewOrNull?.isSkipIntroShowing == true

    private val isPlayingOrBuffering: Boolean
        get() = player?.let {
            // True only for BUFFERING or PLAYING, and false when there is no player.
            it.getPlayerState() == VideoPlayer.PlayerState.BUFFERING || it.getPlayerState() == VideoPlayer.PlayerState.PLAYING
        } == true

    /**
     * Truncated to whole seconds, and null when there is no player or no position.
     */
    private val currentPositionSeconds: Long?
        get() = player?.currentPosition?.let { it / 1000 }

    /**
     * True when the fullscreen button is activated or the fullscreen argument was set, even if the
     * button was never shown.
     */
    private val isFullscreenActive: Boolean
        get() = playbackViewOrNull?.fullScreenButton?.isActivated == true || isFullscreenMode

    private val gemiusModule: GemiusModule?
        get() {
            // Resolved again on each access through the React host. It yields null when the
            // activity is detached, the application is not a ReactApplication, or no React context
            // exists yet.
            val mainApp = activity?.application as? ReactApplication ?: return null
            return mainApp.reactNativeHost?.reactInstanceManager?.currentReactContext
                ?.getNativeModule(GemiusModule::class.java)
        }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     * newInstance uses this one.
     */
    constructor()

    fun unregisterErrorListener() {
        player?.removePlaybackErrorListener(errorListener)
    }

    fun unregisterAnalyticsListener() {
        player?.removeAnalyticsListener(analyticsListener)
    }

    fun getWatchTillEndButton(): MaterialButton? =
        playbackViewOrNull?.watchTillEndButton

    fun seekToSeconds(timeInSec: Long) {
        // The player seeks in milliseconds, so 40 becomes 40000.
        player?.seekTo(timeInSec * 1000)
    }

    /**
     * Returns the fragment to a no-content state before the next episode is configured. Subtitles
     * go off, error, post-roll and ad state are cleared, tracking ends, the ticker stops, and the
     * ad break and its views are discarded. Then the player stops and its media items are cleared,
     * which makes onResume's hasMediaItem() check false until a new source is set. All three
     * overlay flags are re-armed.
     */
    fun resetPlaybackState() {
        player?.selectTrack(TrackFormat.TextFormat.EmptyTextFormat())
        isErrorShown = false
        isPostRollPending = false
        currentAdEvent = null
        // Ends the session that startTracking created.
        ExoPlayerSdk.endSession()
        cancelProgressTicker()
        playbackViewOrNull?.resetSeekBar()
        imaAdsLoader?.discardAdBreak()
        playerView?.adViewGroup?.removeAllViews()
        player?.stop()
        player?.exoPlayer?.clearMediaItems()
        nextEpisodeConfig = null
        isNextEpisodeAllowed = true
        isEndCreditsAllowed = true
        isSkipIntroAllowed = true
    }

    fun showFullscreenButton() {
        val localBinding = binding!!
        localBinding.playbackView.fullScreenButton.visibility = View.VISIBLE
        // The click toggles on the button's activation, which setFullscreen sets and
        // exitFullscreen clears. Passing false means FULLSCREEN_STATUS_CHANGE is emitted.
        localBinding.playbackView.fullScreenButton.setOnClickListener { view ->
            if (view.isActivated) {
                exitFullscreen(false)
            } else {
                setFullscreen(false)
            }
        }
    }

    fun onOrientationChange(orientation: Int) {
        // Landscape enters fullscreen and any other orientation leaves it, each emitting
        // FULLSCREEN_STATUS_CHANGE.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreen(false)
        } else {
            exitFullscreen(false)
        }
    }

    fun handleSkipIntro(
        currentPosition: Int,
        duration: Int?,
        state: VideoPlayer.PlayerState?
    ) {
        // While isPlayingAd() is true, or while buffering with the controller hidden, only the
        // view's hideEpisodeControls() runs and no skip-intro decision is made.
        if (player?.isPlayingAd() == true || (state == VideoPlayer.PlayerState.BUFFERING && !isControllerVisible)) {
            playbackViewOrNull?.hideEpisodeControls()
            return
        }

        // Nothing happens without a config, or when hasMissingValue() reports it incomplete.
        val config = skipIntroConfig ?: return
        if (config.hasMissingValue()) return

        // Inside the startTime–endTime range the overlay is launched once, since
        // launchSkipIntroOverlay clears isSkipIntroAllowed. From endTime to duration, a
        // still-visible overlay is hidden; once it is gone, the flag is re-armed. Example with
        // startTime 10 and endTime 40: a tick at 15 launches it, a tick at 45 hides it, and a tick
        // at 46 re-arms it so a later seek back can show it again.
        if (IntRangeChecks.isWithinRange(currentPosition, skipIntroConfig!!.startTime, skipIntroConfig!!.endTime) &&
            !isSkipIntroVisible && isSkipIntroAllowed
        ) {
            lifecycleScope.launch { launchSkipIntroOverlay() }
        } else if (IntRangeChecks.isWithinRange(currentPosition, skipIntroConfig!!.endTime, duration)) {
            if (isSkipIntroVisible && !isControllerVisible) {
                hideControls()
            } else {
                isSkipIntroAllowed = true
            }
        }
    }

    fun handleNextEpisodeOverlay(currentPosition: Int, duration: Int?, state: VideoPlayer.PlayerState?) {
        // Without a next-episode config or creditsTime nothing happens. creditsTime is compared in
        // seconds, like currentPosition.
        val nextEpisodeOverlayStartSec = nextEpisodeConfig?.creditsTime?.toInt() ?: return

        // The first matching case wins. Inside the credits window the mid-stream overlay launches.
        // When reachesMinimum holds for position and duration, the end-of-stream variant launches.
        // Before creditsTime both flags are re-armed. Example with creditsTime 1200 and duration
        // 1300: a tick at 1205 launches the overlay and clears the flags, and seeking back to 600
        // re-arms them.
        if (!isControllerVisible) {
            when {
                IntRangeChecks.isWithinRange(currentPosition, nextEpisodeOverlayStartSec, duration) &&
                        isNextEpisodeAllowed -> {
                    launchNextEpisodeOverlay(isEndOfStream = false)
                }

                IntRangeChecks.reachesMinimum(currentPosition, duration) &&
                        isEndCreditsAllowed -> {
                    launchNextEpisodeOverlay(isEndOfStream = true)
                }

                IntRangeChecks.isWithinRange(currentPosition, 0, nextEpisodeOverlayStartSec) -> {
                    isNextEpisodeAllowed = true
                    isEndCreditsAllowed = true
                }
            }
        } else {
            // While the controls are showing, seeking back before creditsTime hides them, and
            // reaching ENDED clears both flags so nothing relaunches after the end.
            when {
                IntRangeChecks.isWithinRange(currentPosition, 0, nextEpisodeOverlayStartSec) -> {
                    playbackViewOrNull?.hideEpisodeControls()
                }

                state == VideoPlayer.PlayerState.ENDED -> {
                    isNextEpisodeAllowed = false
                    isEndCreditsAllowed = false
                }
            }
        }
    }

    fun playNextEpisode() {
        // resetPlaybackState runs before NEXT_EPISODE_SELECTED goes out. The event bypasses
        // emitPlayerEvent's ad gate.
        if (isResumed) {
            isReplayVisible = false
            replayButton?.visibility = View.GONE
            playbackViewOrNull?.hideEpisodeControls()
            resetPlaybackState()
            playerEvents.onNext(Pair(PlayerEvent.NEXT_EPISODE_SELECTED, null))
        }
    }

    /**
     * Preconditions: videoConfig is non-null, startTime is non-null for VOD, and setUpCast has
     * assigned mediaRouteButton, since all three are dereferenced with !!. The steps end with
     * configureDataSource, which loads the source and starts playback. This must therefore come
     * after the start position, the ticker and the track binding are ready.
     */
    fun bindConfigAndUi() {
        // The ticker is cancelled first because startProgressTicker replaces its reference without
        // stopping the old tracker.
        cancelProgressTicker()
        serverTimeStore.setServerTime(videoConfig!!.serverTimeBaseTimestampMs)
        if (isLiveStream()) {
            // INVISIBLE keeps the views' layout space while live streams hide position and
            // play/pause. Live info then follows the controller's visibility.
            positionView?.visibility = View.INVISIBLE
            playPauseButton?.visibility = View.INVISIBLE
            binding?.playbackView?.let { localPlaybackView ->
                localPlaybackView.setControllerVisibilityListener { visibility ->
                    if (visibility == View.VISIBLE) {
                        showLiveProgress()
                    } else {
                        hideLiveInfo()
                    }
                }
                localPlaybackView.setTimeBarVisible(false)
                localPlaybackView.setDurationVisible(false)
            }
        } else {
            // startTime is in seconds: 90 becomes 90000 ms, which configureDataSource passes as
            // the start position.
            playbackPosition.setPosition(videoConfig!!.startTime!! * 1000)
        }
        startProgressTicker()
        playerViewModel.setTracksInitialized(false)
        if (!isDataSourceAttached) {
            // Binding is attempted again on later calls only until it reports success.
            isDataSourceAttached = playerViewModel.bindPlayerTracks(player, playerEvents)
        }
        if (binding?.playbackView != null) {
            titleView?.text = videoConfig?.title
            subtitleView?.text = videoConfig?.subtitle
            subtitleView?.updateHeightForText()
            if (!isLiveStream()) {
                // The rating is shown as an int and the view is cleared when the config has no
                // rating. Advisors follow the same rule.
                videoConfig?.rating?.let {
                    ratingView?.setRating(it.toInt())
                } ?: ratingView?.clear()
                videoConfig?.advisors?.let {
                    advisorsView?.setAdvisors(it)
                } ?: advisorsView?.clear()
            }
        }
        if (videoConfig?.chromecastAvailable == true) {
            mediaRouteButton!!.visibility = View.VISIBLE
            updateCastButtonMargins()
        } else {
            mediaRouteButton!!.visibility = View.GONE
        }
        // Resets the controls and seek bar colours to content mode. An earlier ad may have left
        // them in ad mode.
        updateAdState(isAd = false)
        showFullscreenButtonIfEnabled()
        applyFullscreenState()
        configureDataSource()
    }

    /**
     * Passing true re-applies the layout without emitting FULLSCREEN_STATUS_CHANGE.
     */
    private fun applyFullscreenState() {
        if (isFullscreenMode) {
            setFullscreen(true)
        } else {
            exitFullscreen(true)
        }
    }

    fun applySkin() {
        // The skin is read from RCTVideoPlayerViewManager. Each colour is optional and converted
        // with toInt before it is applied, and a missing skin leaves the default look.
        val skin = RCTVideoPlayerViewManager.playerSkinConfig ?: return

        playbackViewOrNull?.let {
            skin.backgroundColor?.let { color -> it.setPlayerBackgroundColor(color.toInt()) }
            skin.primaryColor?.let { number ->
                val color = number.toInt()
                it.setTextsColor(color)
                it.setIconsColor(color)
                (it.settingsView.findViewById<View>(R.id.closeSettings) as RippleImageButton)
                    .setTintColor(color)
            }
            skin.titleColor?.let { color ->
                titleView?.setTextColor(color.toInt())
            }
            skin.subtitleColor?.let { color ->
                subtitleView?.setTextColor(color.toInt())
            }
            skin.bufferingColor?.let { color ->
                (it.findViewById<View>(R.id.exo_buffering) as ProgressBar)
                    .indeterminateTintList = ColorStateList.valueOf(color.toInt())
            }
        }
        // Runs even when the playback view is missing, and does nothing itself without a skin.
        applySeekBarColors(false)
    }

    fun applyDialogSkin() {
        val skin = RCTVideoPlayerViewManager.dialogSkinConfig ?: return
        // Both buttons get the text colour. They get a gradient only when both of its ends are
        // set, running from top-left to bottom-right with the optional corner radius.
        val dialogButtons = getSkipAndNextButtons()
        dialogButtons.forEach {
            skin.textColor?.let { color -> it?.setTextColor(color.toInt()) }
            if (skin.gradientStartColor != null && skin.gradientEndColor != null) {
                val colors = intArrayOf(skin.gradientStartColor!!.toInt(), skin.gradientEndColor!!.toInt())
                val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TL_BR, colors)
                skin.cornerRadius?.let { radius -> gradientDrawable.cornerRadius = radius.toFloat() }
                it?.background = gradientDrawable
                // A MaterialButton tints even a background set on it: the gradient shows untinted.
                it?.backgroundTintList = null
            }
        }

        // The watch-till-end button gets a flat shape of watchTillEndColor. Its tint is cleared
        // for the same reason as the gradient buttons above.
        val watchTillEndButton = getWatchTillEndButton()
        watchTillEndButton?.also {
            val shape = GradientDrawable()
            skin.cornerRadius?.let { radius -> shape.cornerRadius = radius.toFloat() }
            skin.watchTillEndColor?.let { color -> shape.color = ColorStateList.valueOf(color.toInt()) }
            it.background = shape
            it.backgroundTintList = null
            skin.textColor?.let { color -> it.setTextColor(color.toInt()) }
        }
    }

    /**
     * Starts a tracking session on the current player, which must exist because it is dereferenced
     * with !!. Content data combines tracking ids with the title, duration and file of the video
     * config. A missing file becomes an empty source URL. The constructors take positional
     * arguments, so their order matters.
     */
    fun startTracking(config: TrackingConfig, videoPlayerConfig: VideoPlayerConfig) {
        Log.d(TAG, "startTracking $config")
        val trackingServerUrl = config.url
        val sessionId = config.sessionId
        val customerId = config.customerId
        val subscriberId = config.subscriberId
        val profileId = config.profileId
        val productId = config.productId
        val productType = config.productType
        val title = videoPlayerConfig.title
        val sourceUrl = videoPlayerConfig.file ?: ""
        val durationSec = videoPlayerConfig.durationSec
        val contentData =
            ContentData(productId, productType, title, durationSec, null, sourceUrl)
        val sessionConfig =
            TrackingSessionConfig(
                trackingServerUrl, customerId, "3.1.2", sessionId, subscriberId,
                profileId, contentData
            )
        ExoPlayerSdk.createSession(sessionConfig, player!!)
    }

    fun setFullscreenMode(fullscreen: Boolean) {
        // Read only on the next bindConfigAndUi, through applyFullscreenState.
        isFullscreenMode = fullscreen
    }

    fun setFullscreenButtonEnabled(enabled: Boolean) {
        // Read only when showFullscreenButtonIfEnabled runs.
        isFullscreenButtonEnabled = enabled
    }

    /**
     * Runs once from initializePlayer, after the player exists. It resets track binding, sets up
     * the track menus, cast, the observers, every player listener, the subtitle button, the dialog
     * skin, the close button and the header colours. Then it marks setup done, so later
     * setVideoConfig calls rebind the UI.
     */
    fun setUpPlayback() {
        isDataSourceAttached = false
        playerViewModel.setTracksInitialized(false)
        playbackViewOrNull?.let { playbackView ->
            applySettingsStyle()
            playerViewModel.setupTrackFormatMapper(
                requireContext(),
                playbackView,
                RCTVideoPlayerViewManager.translationConfig
            )
            playerViewModel.setupTrackItemClicks(playbackView, playerEvents)
        }
        // Must run before bindConfigAndUi, because it assigns mediaRouteButton.
        setUpCast()

        observeViewModels()
        registerErrorListener()
        registerCuePointsListener()
        registerMetadataListener()
        registerSeekListener()
        registerAnalyticsListener()
        setUpSubtitleButton()
        applyDialogSkin()
        bindCloseButton()
        applyHeaderColors()

        isSetupDone = true
    }

    fun applySettingsStyle() {
        // Titles come from translationConfig despite the local name. Nothing changes when it is
        // null.
        val skin = RCTVideoPlayerViewManager.translationConfig ?: return
        playbackViewOrNull?.settingsView?.setHeaderTitles(
            skin.videoProfileSettings,
            skin.audioSettings,
            skin.subtitleSettings
        )
    }

    fun applyCaptionStyle(playerView: PlaybackView?) {
        // Captions use the two colour resources named here rather than the skin.
        playerView?.setSubtitlesStyle(
            buildSubtitleStyle {
                setForegroundColor(ContextCompat.getColor(requireContext(), R.color.app_theme_text))
                setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black_opacity_50))
            }
        )
    }

    fun setUpSubtitleButton() {
        val localPlaybackView = playbackViewOrNull ?: return
        // The subtitle button is looked up here, not in bindViews. It gets a state tint list only
        // when both activeColor and primaryColor are set.
        subtitleButton = localPlaybackView.findViewById(R.id.subtitleBtn)
        subtitleButton?.setOnClickListener(subtitleClickListener)

        val skin = RCTVideoPlayerViewManager.playerSkinConfig
        if (skin?.primaryColor != null && skin.activeColor != null) {
            subtitleButton?.imageTintList = ColorStateListFactory.createStateColorList(skin.activeColor, skin.primaryColor)
        }

        applyCaptionStyle(localPlaybackView)
    }

    fun isPlayingWithSound(): Boolean {
        // BUFFERING and ENDED count as playing with sound. A null isPlayingAd() counts as no ad,
        // and a missing player gives false.
        return player?.let {
            it.getPlayerState() != VideoPlayer.PlayerState.PAUSED &&
                    it.getPlayerState() != VideoPlayer.PlayerState.IDLE &&
                    it.isPlayingAd() != true
        } ?: false
    }

    fun calculateRemainingMinutes(
        progressSeconds: Int,
        programmeDurationSec: Int
    ): Int {
        // Example: duration 3600 s and progress 3000 s leave 600 s, exactly 10 minutes. Progress
        // 3001 leaves 599 s, 9.98 minutes, rounded up to 10. Progress 3700 is negative and returns
        // 0.
        val remainingTimeSeconds = programmeDurationSec - progressSeconds
        val exactMinutes = remainingTimeSeconds.toDouble() / 60
        if (exactMinutes < 0) return 0
        return ceil(exactMinutes).toInt()
    }

    /**
     * Keeps the control visibility and the seek bar colours on the same ad/content mode.
     */
    fun updateAdState(isAd: Boolean) {
        updateControlsVisibility(isAd)
        applySeekBarColors(isAd)
    }

    fun applySeekBarColors(isAd: Boolean) {
        val skin = RCTVideoPlayerViewManager.playerSkinConfig ?: return
        // When a skin exists, its three seek bar colours must be set, because they are
        // dereferenced with !!. During ads, the played colour comes from a resource and the thumb
        // is hidden.
        var playedColor = skin.seekBarPlayedColor!!
        if (isAd) {
            playedColor = ContextCompat.getColor(requireContext(), R.color.player_ima_time_bar)
            // mutate() gives the thumb its own drawable state, so the alpha change does not reach
            // other users of the same drawable.
            seekBar?.thumb?.mutate()?.alpha = 0
        } else {
            seekBar?.thumb?.mutate()?.alpha = 255
        }
        seekBar?.applyTint(playedColor, skin.seekBarBufferedColor!!, skin.seekBarUnplayedColor!!)
    }

    fun registerSeekListener() {
        player?.addPositionListener(seekListener)
    }

    fun unregisterSeekListener() {
        player?.removePositionListener(seekListener)
    }

    fun showFullscreenButtonIfEnabled() {
        // Without the enabled flag, the fullscreen button stays hidden and only orientation
        // changes toggle fullscreen.
        if (isFullscreenButtonEnabled) {
            showFullscreenButton()
        }
    }

    fun getAllActionButtons(): MutableList<MaterialButton?> {
        // getSkipAndNextButtons returns a new list each call, so adding here changes no other
        // list.
        val dialogButtons = getSkipAndNextButtons()
        getWatchTillEndButton()?.let { dialogButtons.add(it) }
        return dialogButtons
    }

    /**
     * Switches the player view to fit mode, enables the scale gesture, marks the button active and
     * sets the action buttons' text to 14. It then applies immersive mode and re-applies the
     * stripe image.
     */
    fun setFullscreen(isAdPlaying: Boolean, parentActivity: Activity? = null) {
        // Ad callers and applyFullscreenState pass true to change the layout without notifying
        // JavaScript.
        if (!isAdPlaying) {
            playerEvents.onNext(Pair(PlayerEvent.FULLSCREEN_STATUS_CHANGE, true))
        }
        playbackViewOrNull?.let {
            playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            it.setupScaleGesture()
            updateControlsVisibility(player?.isPlayingAd() ?: false)
            it.fullScreenButton.isActivated = true
            getAllActionButtons().forEach { button ->
                button?.setTextSize(14f)
            }

            binding!!.root.setImmersiveMode()

            previewSource?.let { previewSource ->
                it.applyStripeImage(previewSource, 4f)
            }
        }
    }

    /**
     * The reverse of setFullscreen: fixed-height resize, no scale detector, a deactivated button,
     * visible system UI and 12-point action button text.
     */
    fun exitFullscreen(isAdPlaying: Boolean) {
        if (!isAdPlaying) {
            playerEvents.onNext(Pair(PlayerEvent.FULLSCREEN_STATUS_CHANGE, false))
        }
        playbackViewOrNull?.let {
            playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
            it.clearScaleDetector()
            it.fullScreenButton.isActivated = false
            binding!!.root.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

            updateControlsVisibility(player?.isPlayingAd() ?: false)
            getAllActionButtons().forEach { button ->
                button?.setTextSize(12f)
            }
            previewSource?.let { previewSource ->
                it.applyStripeImage(previewSource, 4f)
            }
        }
    }

    /**
     * Caches child views of the playback view. They are null when the binding is missing. Must run
     * before applySkin and initializePlayer, which use these fields.
     */
    fun bindViews() {
        val localPlaybackView = playbackViewOrNull
        seekBar = localPlaybackView?.findViewById(R.id.playerSeekBar)
        titleView = localPlaybackView?.findViewById(R.id.videoTitle)
        subtitleView = localPlaybackView?.findViewById(R.id.videoSubtitle)
        ratingView = localPlaybackView?.findViewById(R.id.ratingView)
        advisorsView = localPlaybackView?.findViewById(R.id.advisorsView)
        playerView = localPlaybackView?.findViewById(R.id.player_view)
        positionView = localPlaybackView?.findViewById(R.id.player_position)
        playPauseButton = localPlaybackView?.findViewById(R.id.exo_play_pause)
        replayButton = localPlaybackView?.findViewById(R.id.replay)
        liveBadge = localPlaybackView?.findViewById(R.id.live_badge)
        liveTitleView = localPlaybackView?.findViewById(R.id.live_video_title)
        liveProgressIndicator = localPlaybackView?.findViewById(R.id.live_progress)
        liveDurationView = localPlaybackView?.findViewById(R.id.live_duration)
        bindWatchTillEndButton()
        bindNextEpisodeButton()

        bindSkipIntroButton()
    }

    fun bindWatchTillEndButton() {
        val localPlaybackView = playbackViewOrNull ?: return
        // Hides the overlay and re-arms only isEndCreditsAllowed, so the end-of-stream variant can
        // still appear while the mid-stream one stays off.
        localPlaybackView.watchTillEndButton.setOnClickListener {
            playbackViewOrNull?.hideEpisodeControls()
            isEndCreditsAllowed = true
        }
    }

    fun bindNextEpisodeButton() {
        val localPlaybackView = playbackViewOrNull ?: return
        val nextEpisodeBtn = localPlaybackView.nextEpisodeButton
        nextEpisodeBtn?.setOnClickListener { view -> onNextEpisodeClick(view) }
    }

    fun bindSkipIntroButton() {
        val localPlaybackView = playbackViewOrNull ?: return
        val skipIntroBtn = localPlaybackView.skipIntroButton
        skipIntroBtn?.setOnClickListener { view -> onSkipIntroClick(view) }
    }

    fun bindCloseButton() {
        val localBinding = binding!!
        // Emits STOPPED with the current position, unless an error was already shown.
        localBinding.playbackView.setCloseButtonOnClickListener {
            emitPlayerStateEvent(PlayerEvent.STOPPED)
        }
    }

    fun applyHeaderColors() {
        val skin = RCTVideoPlayerViewManager.playerSkinConfig ?: return
        playbackViewOrNull?.settingsView?.let {
            // Both header colours are needed. return@let leaves only the let block.
            if (skin.settingsHeaderColor == null || skin.settingsColor == null) return@let
            it.setAdapterStyle(skin.settingsHeaderColor!!, skin.settingsColor!!)
            it.setHeadersColor(skin.settingsHeaderColor!!)
        }
    }

    fun unregisterCuePointsListener() {
        player?.removeCuePointListener(cuePointsListener)
    }

    /**
     * Observers follow the view lifecycle, so they are removed when the view is destroyed. Each
     * track change goes through applyTrack.
     */
    fun observeViewModels() {
        playerViewModel.qualityTrack.observe(viewLifecycleOwner) {
            applyTrack(it)
        }

        playerViewModel.audioTrack.observe(viewLifecycleOwner) {
            applyTrack(it)
        }

        playerViewModel.subtitleTrack.observe(viewLifecycleOwner) {
            applyTrack(it)
        }

        playerViewModel.hasMultipleSubtitles.observe(viewLifecycleOwner) {
            onSubtitleButtonState(it)
        }

        playerViewModel.subtitlesEnabled.observe(viewLifecycleOwner) {
            onSubtitlesEnabledChanged(it)
        }

        playerViewModel.subtitlesActive.observe(viewLifecycleOwner) {
            onSubtitlesActiveChanged(it)
        }
    }

    /**
     * Callers are handleNextEpisodeOverlay and nothing else. playNextEpisode is passed as the
     * view's accept callback.
     */
    private fun launchNextEpisodeOverlay(isEndOfStream: Boolean) {
        lifecycleScope.launch {
            val localPlaybackView = playbackViewOrNull ?: return@launch
            // Display duration falls back to 5, and each label to LanguageConfig.DEFAULT.
            localPlaybackView.showEpisodeController(
                getNextEpisodeConfig()?.automaticAcceptanceOffset ?: 5,
                isEndOfStream,
                RCTVideoPlayerViewManager.translationConfig?.nextEpisode
                    ?: LanguageConfig.DEFAULT.nextEpisode,
                RCTVideoPlayerViewManager.translationConfig?.nextEpisodePlaceholder
                    ?: LanguageConfig.DEFAULT.nextEpisodePlaceholder,
                RCTVideoPlayerViewManager.translationConfig?.watchTillEnd
                    ?: LanguageConfig.DEFAULT.watchTillEnd,
                true,
                this@RCTVideoPlayerFragment::playNextEpisode
            )
        }
        // The flags are cleared right away, not inside the coroutine, so the next tick cannot
        // launch a second overlay. END_CREDITS goes out only for the mid-stream variant, directly
        // on playerEvents without the ad gate.
        isNextEpisodeAllowed = false
        isEndCreditsAllowed = false
        if (!isEndOfStream) {
            playerEvents.onNext(Pair(PlayerEvent.END_CREDITS, null))
        }
    }

    private fun launchSkipIntroOverlay() {
        lifecycleScope.launch {
            val localPlaybackView = playbackViewOrNull ?: return@launch
            localPlaybackView.showEpisodeWithSettings(
                getSkipIntroConfig()?.duration ?: 5,
                RCTVideoPlayerViewManager.translationConfig?.skipIntro
                    ?: LanguageConfig.DEFAULT.skipIntro,
                true,
                this@RCTVideoPlayerFragment::hideControls
            )
        }

        // Cleared right away so the next tick inside the intro range does not relaunch.
        // handleSkipIntro re-arms it after endTime.
        isSkipIntroAllowed = false
        playerEvents.onNext(Pair(PlayerEvent.SHOW_SKIP_INTRO, null))
    }

    private fun getSkipAndNextButtons(): MutableList<MaterialButton?> {
        // Either entry is null when the view or the button is missing.
        val skipIntroBtn = playbackViewOrNull?.skipIntroButton
        val nextEpisodeBtn = playbackViewOrNull?.nextEpisodeButton
        return mutableListOf(skipIntroBtn, nextEpisodeBtn)
    }

    fun getVideoConfig(): VideoPlayerConfig? {
        return videoConfig
    }

    /**
     * Built from videoConfig on every call. Licence, subtitles and ad tag are included only when
     * non-empty, and subtitles are always declared as TTML. The start position comes from
     * playbackPosition in milliseconds.
     */
    fun configureDataSource() {
        player?.let { currentPlayer ->
            currentPlayer.setDataSource(dataSourceDescription {
                // A relative file path is made absolute before parsing, and a missing file gives a
                // null source URI.
                setSourceUri(getVideoConfig()?.file?.let { url -> url.toAbsoluteUrl() }?.toUri())
                val hasLicenseUrl = getVideoConfig()?.drm?.isNotEmpty() == true
                setDrmUri(
                    if (hasLicenseUrl) {
                        getVideoConfig()?.drm?.let { url -> url.toAbsoluteUrl() }?.toUri()
                    } else {
                        null
                    }
                )
                setStreamType(getVideoConfig()?.mimeType)
                setDrmLicenseRequestHeaders(getVideoConfig()?.headers)
                setTimeshiftDvrWindow(getVideoConfig()?.dvrWindow)

                if (!getVideoConfig()?.externalSubtitles.isNullOrEmpty()) {
                    setSubtitles(getVideoConfig()?.externalSubtitles)
                    setSubtitleType(SubtitleType.TTML)
                }
                if (getVideoConfig()?.vmapUrl?.isNotEmpty() == true) {
                    setAdTagUri(getVideoConfig()?.vmapUrl?.let { url -> url.toAbsoluteUrl() }?.toUri())
                    Log.d(TAG, "adTagUri ${getAdTagUri()}")
                }
                Log.d(TAG, "sourceUri ${getSourceUri()}")
            }, playbackPosition.getPosition())
        }
        // Without a player both calls do nothing.
        player?.play(true)
    }

    fun registerErrorListener() {
        player?.addPlaybackErrorListener(errorListener)
    }

    fun releasePlayerResources() {
        // The position is saved first, while currentPosition can still be read. Listeners are then
        // removed before the view lets go of the player and the player is released.
        playbackPosition.setPosition(player?.currentPosition)
        unregisterErrorListener()
        unregisterCuePointsListener()
        unregisterMetadataListener()
        unregisterSeekListener()
        unregisterAnalyticsListener()
        playbackViewOrNull?.clearScaleDetector()
        playbackViewOrNull?.releasePlayer()
        player?.release()
    }

    fun setSkipIntroConfig(config: SkipIntroConfig?) {
        skipIntroConfig = config
    }

    fun getSkipIntroConfig(): SkipIntroConfig? {
        return skipIntroConfig
    }

    /**
     * A new AdsController is made on every call, and its listeners are attached before
     * initializePlayer initializes it for the player.
     */
    fun initAdsLoader() {
        imaAdsLoader = AdsController()
        imaAdsLoader?.setEventListener(adEventListener)
        imaAdsLoader?.setErrorListener(adErrorListener)
    }

    fun setPreviewSource(previewSource: StripesConfig?) {
        this.previewSource = previewSource
    }

    fun setNextEpisodeConfig(nextEpisodeConfig: NextEpisodeConfig?) {
        this.nextEpisodeConfig = nextEpisodeConfig
    }

    fun getNextEpisodeConfig(): NextEpisodeConfig? {
        return nextEpisodeConfig
    }

    fun hideControls() {
        // Does nothing while next-episode controls show, so the skip-intro callback cannot close
        // that overlay. Otherwise it blocks relaunching until handleSkipIntro re-arms.
        if (playbackViewOrNull?.isNextEpisodeShowing == true) return
        playbackViewOrNull?.hideEpisodeControls()
        isSkipIntroAllowed = false
    }

    /**
     * The order matters. The ads loader exists before it is handed to the player, and the player
     * exists before the arguments are read, so setMuted can apply audibility. setVideoConfig runs
     * before isSetupDone is set, so it only stores the config, and setTrackingConfig follows it so
     * startTracking finds videoConfig. bindConfigAndUi then runs once, after setUpPlayback.
     */
    fun initializePlayer() {
        IxdaDorPlayer.applyConfig(HostsConfig(listOf("media-one.example", "media-two.example")))
        initAdsLoader()
        val context = requireContext()
        player = IxdaDorPlayer(
            context,
            imaAdsLoader?.initialize(requireContext()),
            playerView
        )
        player?.let {
            it.addPlaybackStateListener(playerListener)
            it.initializePlayer()
        }
        playbackViewOrNull?.let {
            it.setPlayer(player!!)
            it.bindSeekBar(null, true, false)
        }
        val extras = arguments
        if (extras != null) {
            setVideoConfig(extras.getParcelable(RCTVideoPlayerViewManager.VIDEO_CONFIG))
            setTrackingConfig(extras.getParcelable(RCTVideoPlayerViewManager.TRACKING_CONFIG))
            setNextEpisodeConfig(extras.getParcelable(RCTVideoPlayerViewManager.NEXT_EPISODE_CONFIG))
            setSkipIntroConfig(extras.getParcelable(RCTVideoPlayerViewManager.SKIP_INTRO_CONFIG))
            val stripeConfig = extras.getParcelable<StripeConfig>(RCTVideoPlayerViewManager.STRIPE_CONFIG)
            // StripeConfig from the arguments is mapped into the StripesConfig used for previews.
            setPreviewSource(stripeConfig?.let { with(StripeSettingsMapper) { it.toStripeSettings() } })
            setLiveProgrammeConfig(extras.getParcelable(RCTVideoPlayerViewManager.LIVE_PROGRAMME_CONFIG))
            // Missing boolean arguments read as false.
            setMuted(extras.getBoolean(RCTVideoPlayerViewManager.IS_MUTED))
            setFullscreenMode(extras.getBoolean(RCTVideoPlayerViewManager.IS_FULLSCREEN))
            setFullscreenButtonEnabled(extras.getBoolean(RCTVideoPlayerViewManager.IS_FULLSCREEN_BUTTON_ENABLED))
        }
        setUpPlayback()
        if (videoConfig != null) {
            bindConfigAndUi()
        }
    }

    /**
     * Does nothing without a player, or when the stored subtitle track is already the empty one.
     * Otherwise subtitles go off first and the stored track is re-applied inside lifecycleScope.
     */
    fun reapplySubtitleTrack() {
        val currentPlayer = player ?: return
        if (playerViewModel.subtitleTrack.value is TrackFormat.TextFormat.EmptyTextFormat) return
        currentPlayer.selectTrack(TrackFormat.TextFormat.EmptyTextFormat())
        lifecycleScope.launch {
            playerViewModel.subtitleTrack.value?.let { currentPlayer.selectTrack(it) }
        }
    }

    /**
     * Binds the preview strip. The value passed in, the window duration when called from the
     * PLAYING state, is converted with toInt.
     */
    private fun startPreview(position: Long) {
        Log.d(TAG, "Start preview $position")
        previewSource?.let {
            playbackViewOrNull?.bindStreamInfo(it, position.toInt(), 4f)
        }
    }

    /**
     * Drops the event unless the player exists, isPlayingAd() is false and no post-roll is pending.
     */
    fun emitPlayerEvent(playerEvent: PlayerEvent, data: Any?) {
        if (player?.isPlayingAd() == false && !isPostRollPending) {
            playerEvents.onNext(Pair(playerEvent, data))
        }
    }

    fun startProgressTicker() {
        val currentPlayer = player ?: return
        // The tracker reads the player captured at start time, and every tick reports that player
        // with the position in milliseconds. The second callback value is ignored.
        positionPoller = PositionTracker().apply {
            player = currentPlayer
        }
        positionPoller?.trackPosition({ position, _ ->
            this@RCTVideoPlayerFragment.onPositionUpdate(currentPlayer, position)
        }, 1L, TimeUnit.SECONDS)
    }

    fun cancelProgressTicker() {
        positionPoller?.stop()
        positionPoller = null
    }

    /**
     * An equal config is ignored, so repeated props do not reload the source. A new config rebinds
     * the UI only after setup, and null clears the config without touching the player.
     */
    fun setVideoConfig(config: VideoPlayerConfig?) {
        if (config != null) {
            Log.d(TAG, "Receiving videoPlayerConfig $config ${this.hashCode()}")
            if (config != videoConfig) {
                videoConfig = config
                if (isSetupDone) {
                    bindConfigAndUi()
                }
            }
        } else {
            videoConfig = null
        }
    }

    fun setMuted(isMuted: Boolean) {
        this.isMuted = isMuted
        // The player is told the opposite flag. MUTE goes out directly, without the ad gate.
        player?.setAudible(!isMuted)
        playerEvents.onNext(Pair(PlayerEvent.MUTE, isMuted))
    }

    fun setUpCast() {
        // Assigns mediaRouteButton first, then lets the cast framework set up the button, which is
        // dereferenced with !!.
        updateCastRemoteIndicator()
        CastButtonFactory.setUpMediaRouteButton(requireContext(), mediaRouteButton!!)
        castContext = CastContext.getSharedInstance()
    }

    fun updateCastRemoteIndicator() {
        val localPlaybackView = playbackViewOrNull
        mediaRouteButton = localPlaybackView!!.findViewById(R.id.mediaRouteBtn)
        // Each early return leaves the cast button's default indicator in place.
        if (mediaRouteButton == null) return
        val skin = RCTVideoPlayerViewManager.playerSkinConfig ?: return
        val color = skin.primaryColor?.toInt() ?: return
        val mediaRouteDrawable = CastButtonDrawables.loadCastButtonDrawable(requireContext()) ?: return
        DrawableCompat.setTint(mediaRouteDrawable, color)
        mediaRouteButton?.setRemoteIndicatorDrawable(mediaRouteDrawable)
    }

    fun setLiveProgrammeConfig(config: LiveProgrammeConfig?) {
        liveProgrammeConfig = config
    }

    fun isLiveStream(): Boolean {
        // A null config or type gives false, and the comparison is case-sensitive.
        return videoConfig?.type.equals("LIVE")
    }

    /**
     * Example: a programme starting 1815 s ago with durationSec 3600 sets the progress to 1815 of
     * 3600. The remaining 1785 s is 29.75 minutes, which shows as 30. Without a start time, only
     * the title changes.
     */
    fun updateLiveProgramme(liveProgrammeConfig: LiveProgrammeConfig) {
        this.liveProgrammeConfig = liveProgrammeConfig
        liveTitleView?.text = liveProgrammeConfig.title
        liveProgrammeConfig.liveStartTimeMillisSinceEpoch?.also { programStart ->
            val elapsedSeconds =
                ((System.currentTimeMillis() - programStart) / 1000).toInt()
            liveProgressIndicator?.also {
                it.max = liveProgrammeConfig.durationSec
                it.progress = elapsedSeconds
            }
            liveDurationView?.text = getString(
                R.string.remain,
                calculateRemainingMinutes(elapsedSeconds, liveProgrammeConfig.durationSec)
            )
        }
    }

    /**
     * Called when the controller becomes visible on a live stream. Title, progress and remaining
     * minutes are computed as in updateLiveProgramme and then made visible.
     */
    fun showLiveProgress() {
        liveBadge?.visibility = View.VISIBLE
        liveProgrammeConfig?.also { config ->
            liveTitleView?.also {
                it.text = config.title
                it.visibility = View.VISIBLE
            }
            config.liveStartTimeMillisSinceEpoch?.also { programStart ->
                val elapsedSeconds =
                    ((System.currentTimeMillis() - programStart) / 1000).toInt()
                liveProgressIndicator?.also {
                    it.max = config.durationSec
                    it.progress = elapsedSeconds
                    it.visibility = View.VISIBLE
                }
                liveDurationView?.also {
                    try {
                        it.text = getString(
                            R.string.remain,
                            calculateRemainingMinutes(elapsedSeconds, config.durationSec)
                        )
                    } catch (e: Exception) {
                    }
                    it.visibility = View.VISIBLE
                }
            }
        }
    }

    fun hideLiveInfo() {
        // Called when the live controller hides.
        liveBadge?.visibility = View.GONE
        liveTitleView?.visibility = View.GONE
        liveProgressIndicator?.visibility = View.GONE
        liveDurationView?.visibility = View.GONE
    }

    fun unregisterMetadataListener() {
        player?.removeManifestDurationListener(metadataListener)
    }

    private fun registerMetadataListener() {
        player?.addManifestDurationListener(metadataListener)
    }

    private fun registerAnalyticsListener() {
        player?.addAnalyticsListener(analyticsListener)
    }

    private fun registerCuePointsListener() {
        player?.addCuePointListener(cuePointsListener)
    }

    private fun toggleStyledPlayerControls() {
        // Toggles on full visibility, so a partly shown controller is shown fully. Ad TAPPED
        // events call this.
        val localPlayerView = playerView ?: return
        if (localPlayerView.isControllerFullyVisible) {
            localPlayerView.hideController()
        } else {
            localPlayerView.showController()
        }
    }

    /**
     * Gates the skip-intro overlay. It is cleared on launch and by hideControls, and set by
     * handleSkipIntro after endTime and by resetPlaybackState.
     */
    private var isSkipIntroAllowed = true

    private fun updateControlsVisibility(isAd: Boolean) {
        val localPlaybackView = playbackViewOrNull ?: return
        // Skip buttons are hidden during ads and on live streams.
        localPlaybackView.setSkipForwardButtonVisible(!isAd && !isLiveStream())
        localPlaybackView.setSkipRewindButtonVisible(!isAd && !isLiveStream())
        // The subtitle button is always hidden here and in onSubtitleButtonState. Subtitles are
        // chosen through the settings view.
        subtitleButton?.visibility = View.GONE
        seekBar?.setPreviewDisabled(isAd)

        // Phones in portrait hide the settings button, titles and settings panel. Otherwise the
        // settings button needs content that is neither idle nor buffering, and titles are hidden
        // for live.
        if (localPlaybackView.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT &&
            DeviceTypes.isTablet.not()
        ) {
            localPlaybackView.setSettingsButtonVisible(false)
            titleView?.visibility = View.INVISIBLE
            subtitleView?.visibility = View.INVISIBLE
            localPlaybackView.settingsView?.visibility = View.GONE
        } else {
            localPlaybackView.setSettingsButtonVisible(
                !isAd && player?.getPlayerState() != VideoPlayer.PlayerState.IDLE &&
                        player?.getPlayerState() != VideoPlayer.PlayerState.BUFFERING
            )
            titleView?.visibility = if (isLiveStream()) View.INVISIBLE else View.VISIBLE
            subtitleView?.visibility = if (isLiveStream()) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * Runs once a second from the ticker. Live streams only check whether the current programme
     * has ended. VOD emits the position, toggles replay and drives both overlays.
     */
    private fun onPositionUpdate(currentPlayer: IxdaDorPlayer, positionMs: Long) {
        if (isLiveStream()) {
            liveProgrammeConfig?.also { programConfig ->
                programConfig.liveStartTimeMillisSinceEpoch?.also {
                    // Example: a start of 3600000 ms and durationSec 1800 give an end of 5400 s.
                    // Every tick after that emits CURRENT_LIVE_PROGRAM_ENDED until the config is
                    // replaced.
                    val programEndTime = (it / 1000) + programConfig.durationSec
                    val currentTime = System.currentTimeMillis() / 1000
                    if (currentTime > programEndTime) {
                        playerEvents.onNext(
                            Pair(
                                PlayerEvent.CURRENT_LIVE_PROGRAM_ENDED,
                                programEndTime.toString()
                            )
                        )
                    }
                }
            }
        } else {
            val positionSec = (positionMs / 1000).toInt()
            // Missing duration becomes 0, which keeps the replay case below from matching.
            val duration = currentPlayer.duration?.let { (it / 1000).toInt() } ?: 0

            if (currentPlayer.getPlayerState() != VideoPlayer.PlayerState.IDLE) {
                // Sent even during ads, bypassing emitPlayerEvent, and not while IDLE. The content
                // position is preferred over the truncated player position.
                playerEvents.onNext(
                    Pair(
                        PlayerEvent.POSITION,
                        (currentPlayer.getContentPositionMs()?.let { it / 1000 } ?: positionSec).toString()
                    )
                ) // seconds
            }

            when {
                // Example: 1300400 ms and a duration of 1300900 ms both truncate to 1300, so
                // replay shows. On any later tick where they differ, a visible replay button is
                // swapped back for play/pause.
                positionSec == duration && duration != 0 ->
                    showReplayButton()

                replayButton?.visibility == View.VISIBLE -> {
                    isReplayVisible = false
                    replayButton?.visibility = View.GONE
                    playPauseButton?.visibility = View.VISIBLE
                }
            }

            // The next-episode overlay is handled only while content plays with sound.
            // handleSkipIntro runs every tick and handles ads itself.
            if (isPlayingWithSound()) {
                handleNextEpisodeOverlay(positionSec, duration, player?.getPlayerState())
            }
            handleSkipIntro(positionSec, duration, player?.getPlayerState())
        }
    }

    private fun onPlaybackError(error: PlaybackException?) {
        Log.d(TAG, "isFatal: ${error?.isFatal()}")
        // Non-fatal errors are only logged. Fatal ones are mapped to an ErrorModel and emitted.
        if (error?.isFatal() == true) {
            Log.d(TAG, "fatal errorCodeName: ${error.getErrorCode().name}")
            emitError(PlaybackErrorMapper.toErrorModel(error))
        }
    }

    /**
     * Map keys are taken from string resources. The event bypasses the ad gate, and isErrorShown
     * then suppresses later STOPPED and DESTROY events.
     */
    fun emitError(error: ErrorModel) {
        val errorContent = Arguments.createMap()
        errorContent.putString(
            AppResourceAccess.getStringById(R.string.error_title),
            error.title
        )
        errorContent.putString(
            AppResourceAccess.getStringById(R.string.error_description),
            error.errorDescription
        )
        errorContent.putString(
            AppResourceAccess.getStringById(R.string.error_shortCode),
            error.errorId
        )
        playerEvents.onNext(Pair(PlayerEvent.ERROR, errorContent))
        isErrorShown = true
    }

    private fun onSubtitlesActiveChanged(active: Boolean) {
        // The view model builds the on or off track and selects it with false as the second
        // argument.
        val track = playerViewModel.createSubtitleTrack(active)
        playerViewModel.selectTrack(track, false)
    }

    private fun onSubtitlesEnabledChanged(enabled: Boolean) {
        val button = subtitleButton ?: return
        button.isActivated = enabled
        updateSubtitleVisibility(enabled)
    }

    private fun onSubtitleButtonState(hasSubtitles: Boolean) {
        val button = subtitleButton ?: return
        button.visibility = View.GONE
        // Whether subtitles exist only controls their row in the settings view.
        playbackViewOrNull?.settingsView?.setSubtitleVisible(hasSubtitles)
    }

    private fun onReplayClick(view: View?) {
        // After the seek, the next tick no longer matches duration and hides replay again.
        player?.seekTo(0L)
    }

    private fun onSubtitleToggle(view: View) {
        // Flips the button's activation and pushes the new value to the view model before updating
        // the on-screen subtitles.
        val active = !view.isActivated
        playerViewModel.setSubtitlesActive(active)
        updateSubtitleVisibility(active)
        view.isActivated = active
    }

    private fun onPlayerStateChanged(state: VideoPlayer.PlayerState) {
        Log.d(TAG, "Player state: $state ${hashCode()}")
        // Becomes the string "null" when there is no player or position, since toString on a null
        // Kotlin value gives that text.
        val currentTime = currentPositionSeconds.toString()
        when (state) {
            VideoPlayer.PlayerState.BUFFERING -> {
                updateControlsVisibility(false)
                emitPlayerEvent(PlayerEvent.BUFFERING, currentTime)
            }

            VideoPlayer.PlayerState.PAUSED -> {
                emitPlayerEvent(PlayerEvent.PAUSED, currentTime)
            }

            VideoPlayer.PlayerState.PLAYING -> {
                updateControlsVisibility(player?.isPlayingAd() == true)
                emitPlayerEvent(PlayerEvent.PLAYING, currentTime)

                // Only on the first PLAYING, and only if getWindowDurationMs() is positive and the
                // preview source's url is non-null. isFirstPlay is cleared either way.
                if (isFirstPlay && player?.getWindowDurationMs()!! > 0L) {
                    if (previewSource?.url != null) {
                        startPreview(player?.getWindowDurationMs()!!)
                    }
                }
                isFirstPlay = false
            }

            VideoPlayer.PlayerState.ENDED -> {
                // ENDED goes out directly, without the ad gate, and only when there is no
                // next-episode config, which otherwise drives the end through its overlay.
                if (nextEpisodeConfig == null) {
                    playerEvents.onNext(Pair(PlayerEvent.ENDED, currentTime)) // seconds
                }
            }

            else -> {
            }
        }
    }

    private fun onCuePointsSet(cuePoints: List<Int>) {
        // Cue points are converted to a React readable array and sent on commandEvents.
        commandEvents.onNext(Pair(AdState.CUE_POINTS_SET, AdEventMapper.toReadableArray(cuePoints)))
    }

    private fun onMetadataChanged(position: Long) {
        // The manifest duration arrives in milliseconds and is sent in whole seconds.
        playerEvents.onNext(Pair(PlayerEvent.METADATA, (position / 1000).toString()))
    }

    /**
     * Maps IMA events to AdState values on commandEvents and keeps the UI in ad or content mode.
     * Unlisted types are only logged.
     */
    private fun onAdEvent(signal: AdsController.AdSignal.AdEventSignal) {
        val adEventType = signal.adEvent.type
        val adEvent = signal.adEvent
        when (adEventType) {
            AdEvent.AdEventType.TAPPED ->
                toggleStyledPlayerControls()

            AdEvent.AdEventType.STARTED -> {
                currentAdEvent = adEvent
                // IMA ad positions in a pod start at 1, so the first ad also opens the break,
                // before AD_START.
                if (adEvent.ad.adPodInfo.adPosition == 1) {
                    emitAdEvent(AdState.AD_BREAK_START, adEvent)
                }
                emitAdEvent(AdState.AD_START, adEvent)
                updateAdState(isAd = true)
            }

            AdEvent.AdEventType.RESUMED -> {
                emitAdEvent(AdState.AD_PLAY, adEvent)
                updateAdState(isAd = true)
            }

            AdEvent.AdEventType.COMPLETED -> {
                currentAdEvent = null
                emitAdEvent(AdState.AD_END, adEvent)
                // The last ad in the pod also closes the break. IMA gives podIndex -1 to the
                // post-roll pod, which silences player events through isPostRollPending.
                if (adEvent.ad.adPodInfo.adPosition == adEvent.ad.adPodInfo.totalAds) {
                    emitAdEvent(AdState.AD_BREAK_END, adEvent)
                    if (adEvent.ad.adPodInfo.podIndex == -1) {
                        isPostRollPending = true
                    }
                }
            }

            AdEvent.AdEventType.LOADED -> {
                // While an ad loads, subtitles go off if a subtitle track is stored.
                // CONTENT_RESUME_REQUESTED re-applies that track.
                if (playerViewModel.subtitleTrack.value != null) {
                    player?.selectTrack(TrackFormat.TextFormat.EmptyTextFormat())
                }
            }

            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                // Re-applies the subtitle track turned off on LOADED and returns the controls to
                // content mode.
                playerViewModel.subtitleTrack.value?.let { track -> player?.selectTrack(track) }
                updateAdState(isAd = false)
            }

            AdEvent.AdEventType.AD_BUFFERING ->
                emitAdEvent(AdState.AD_BUFFERING, adEvent)

            AdEvent.AdEventType.PAUSED -> {
                // When onPause already sent AD_PAUSE, this event is consumed once and the flag is
                // reset.
                if (!isAdPaused) {
                    emitAdEvent(AdState.AD_PAUSE, adEvent)
                } else {
                    isAdPaused = false
                }
            }

            AdEvent.AdEventType.CLICKED ->
                emitAdEvent(AdState.AD_CLICK, adEvent)

            AdEvent.AdEventType.ALL_ADS_COMPLETED ->
                emitAdEvent(AdState.ALL_ADS_COMPLETED, adEvent)

            AdEvent.AdEventType.LOG -> {
                // Missing adData keys give null and show as "null" in the text.
                val errorCode = adEvent.adData["errorCode"]
                val errorMessage = adEvent.adData["errorMessage"]
                val innerError = adEvent.adData["innerError"]
                val infoText =
                    "AdEvent.AdEventType.LOG - type: $adEventType, errorCode: $errorCode, errorMessage: $errorMessage, innerError: $innerError"
                lastAdLog = infoText
                // A new LoggingException is passed with the text so the report has a throwable.
                CrashlyticsLogger.logCrash(infoText, LoggingException())
            }

            else -> {
            }
        }
        Log.d(TAG, "On IMA event received: $adEventType")
    }

    private fun emitAdEvent(adState: AdState, adEvent: AdEvent) {
        // The payload is built from the event and the current player, which may be null after
        // destroy.
        commandEvents.onNext(
            Pair(
                adState,
                AdEventMapper.buildAdEventMap(adEvent, player)
            )
        )
    }

    private fun onAdError(signal: AdsController.AdSignal.AdErrorSignal) {
        // The full error text goes to Crashlytics, and only its localized message is sent with
        // AD_ERROR.
        Log.d(TAG, "On IMA error received: ${signal.adError.error}")
        val error = signal.adError.error.toString()
        CrashlyticsLogger.logCrash(error, LoggingException())
        commandEvents.onNext(
            Pair(
                AdState.AD_ERROR,
                signal.adError.error.localizedMessage
            )
        )
    }

    fun sendTrackingEvent(type: Player.EventType) {
        // A null productId becomes the string "null", and an unknown position becomes 0.
        gemiusModule?.sendProgramEvent(
            trackingConfig?.productId.toString(),
            currentPositionSeconds?.toInt() ?: 0,
            type
        )
    }

    fun closeAdIfPlaying() {
        // AD_CLOSE needs an ad in progress and a stored STARTED event. onDestroyView calls this
        // first, while the player still exists.
        if (player?.isPlayingAd() == true) {
            currentAdEvent?.let { adEvent ->
                emitAdEvent(AdState.AD_CLOSE, adEvent)
            }
        }
    }

    fun setTrackingConfig(config: TrackingConfig?) {
        if (config != null) {
            Log.d(TAG, "Receiving trackingConfig $config")
            // A session starts only for a changed config and only once a video config exists. The
            // config is stored in every case, and null clears it without ending any session.
            if (config != trackingConfig) {
                videoConfig?.also { videoConfig ->
                    startTracking(config, videoConfig)
                }
            }
        }
        trackingConfig = config
    }

    private fun onNextEpisodeClick(view: View?) {
        // The overlay is hidden before playNextEpisode, which still requires isResumed.
        playbackViewOrNull?.hideEpisodeControls()
        playNextEpisode()
    }

    private fun onSkipIntroClick(view: View?) {
        hideControls()
        // Jumps to the intro's end, in seconds: an endTime of 40 seeks to 40000 ms.
        getSkipIntroConfig()?.endTime?.let { seekToSeconds(it.toLong()) }
    }

    fun showReplayButton() {
        playPauseButton?.visibility = View.GONE
        isReplayVisible = true
        // The click listener is set again on each call. The same listener object is not reused.
        replayButton?.also {
            it.setOnClickListener { view -> onReplayClick(view) }
            it.visibility = View.VISIBLE
        }
    }

    private fun updateSubtitleVisibility(active: Boolean) {
        val localPlaybackView = playbackViewOrNull ?: return
        // Subtitles show only when active and the player reports no ad. A missing player hides
        // them.
        localPlaybackView.setSubtitleVisible(active && player?.isPlayingAd() == false)
    }

    private fun updateCastButtonMargins() {
        // A rating adds a left margin of chromecast_rating_spacing. Otherwise all margins are 0.
        // Assigning the params back requests a new layout.
        val chromecastParams = mediaRouteButton?.layoutParams as? ViewGroup.MarginLayoutParams
        val rating = videoConfig?.rating
        if (videoConfig == null || rating == null) {
            chromecastParams?.setMargins(0, 0, 0, 0)
        } else {
            chromecastParams?.setMargins(
                AppResourceAccess.getDimensionSize(R.dimen.chromecast_rating_spacing).toInt(),
                0,
                0,
                0
            )
        }
        mediaRouteButton?.layoutParams = chromecastParams
    }

    private fun applyTrack(track: TrackFormat?) {
        // Null tracks and tracks already selected are skipped.
        if (track != null && !track.selected) {
            player?.selectTrack(track)
        }
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        // Resumes only when a source is loaded. Live streams use play(true) and VOD uses play().
        if (player?.hasMediaItem() == true) {
            if (isLiveStream()) {
                player?.play(true)
            } else {
                player?.play()
            }
        }
        // Immersive mode is re-applied on resume when fullscreen is active.
        if (isFullscreenActive) {
            binding?.root?.setImmersiveMode()
        }
        Log.d(TAG, "onResume ${this.isVisible}")
    }

    override fun onPause() {
        // A finishing activity is not paused here, because onDestroyView sends CLOSE instead.
        // Otherwise a playing ad sends AD_PAUSE and sets isAdPaused, and playing content sends a
        // Gemius PAUSE.
        if (activity?.isFinishing == false && isPlayingOrBuffering) {
            if (player?.isPlayingAd() == true) {
                currentAdEvent?.let {
                    emitAdEvent(AdState.AD_PAUSE, it)
                    isAdPaused = true
                }
            } else {
                sendTrackingEvent(Player.EventType.PAUSE)
            }
            player?.pause()
            isResumed = false
        }
        super.onPause()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Forces sensor landscape and keeps the screen on until onDestroyView clears the flag.
        // Then views, skin and player are set up in that order.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding = VideoPlayerFragmentBinding.inflate(inflater, container, false)
        // Makes the fragment the lifecycle owner of the data binding.
        binding?.lifecycleOwner = this
        bindViews()
        applySkin()
        initializePlayer()

        return binding!!.root
    }

    override fun onDestroyView() {
        // Ad close and the CLOSE tracking event run first, while the player and its position still
        // exist. Teardown follows, then DESTROY, which is skipped if an error was shown.
        closeAdIfPlaying()
        if (activity?.isFinishing == true) {
            sendTrackingEvent(Player.EventType.CLOSE)
        }
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        cancelProgressTicker()
        releasePlayerResources()
        imaAdsLoader?.release()
        imaAdsLoader = null
        binding = null
        player = null
        Log.d(TAG, "onDestroyView")
        emitPlayerStateEvent(PlayerEvent.DESTROY)
        super.onDestroyView()
    }

    private fun emitPlayerStateEvent(event: PlayerEvent) {
        // Once an error was shown, both events are dropped. DESTROY carries 1 when isFirstLoad is
        // set and 0 otherwise. STOPPED carries the position in seconds.
        if (isErrorShown) return
        when (event) {
            PlayerEvent.DESTROY ->
                playerEvents.onNext(
                    Pair(
                        PlayerEvent.DESTROY,
                        (if (isFirstLoad) 1 else 0)
                    )
                )

            PlayerEvent.STOPPED ->
                playerEvents.onNext(Pair(PlayerEvent.STOPPED, currentPositionSeconds.toString()))

            else -> {
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Tablets keep their layout. Phones enter or leave fullscreen with the orientation.
        if (!DeviceTypes.isTablet) {
            onOrientationChange(resources.configuration.orientation)
        }
    }

    companion object {
        private const val TAG = "RCTVideoPlayerFragment"

        /**
         * Creates the fragment through the no-argument constructor. Configs arrive later through
         * its arguments, which initializePlayer reads.
         */
        fun newInstance(): RCTVideoPlayerFragment {
            Log.d(TAG, "newInstance()")
            return RCTVideoPlayerFragment()
        }
    }
}
