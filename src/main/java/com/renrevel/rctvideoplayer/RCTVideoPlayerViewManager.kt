/*
 * Hosts a native video player fragment inside each React Native view and relays the view's props
 * to it. Once a view receives `viewId`, a fragment tagged by that id replaces the container's
 * content. The fragment gets its starting state from a Bundle built from the configs and flags
 * last stored on this manager. Later prop changes are both stored and pushed to the existing
 * fragment. The fragment's event streams are forwarded to JavaScript as device events. A
 * per-container frame callback forces layout every frame, and it is released with the
 * subscriptions when the view is dropped.
 */
package com.renrevel.rctvideoplayer

import android.os.Bundle
import android.util.Log
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.renrevel.dataconfig.DialogSkinConfig
import com.renrevel.dataconfig.LiveProgrammeConfig
import com.renrevel.dataconfig.NextEpisodeConfig
import com.renrevel.dataconfig.PlayerSkinConfig
import com.renrevel.dataconfig.SkipIntroConfig
import com.renrevel.dataconfig.StripeConfig
import com.renrevel.dataconfig.TrackingConfig
import com.renrevel.dataconfig.VideoPlayerConfig

import app.config.DialogSkinConfigMapper
import app.config.LanguageConfig
import app.config.LanguageConfigMapper
import app.config.LiveProgrammeConfigMapper
import app.config.NextEpisodeConfigMapper
import app.config.PlayerSkinConfigMapper
import app.config.SkipIntroConfigMapper
import app.config.StripeConfigMapper
import app.config.StripeSettingsMapper
import app.config.TrackingConfigMapper
import app.config.VideoPlayerConfigMapper

import app.ads.events.PlayerEvent
import app.ads.events.PlayerEventSource
import app.ads.events.RCTVideoPlayerFragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * A single instance serves every view of this type, so its stored configs and flags are shared by
 * all of them rather than kept per view.
 */
class RCTVideoPlayerViewManager(context: ReactApplicationContext) :
    ViewGroupManager<RelativeLayout>() {
    companion object {
        /**
         * Set in `init` each time a manager is built, so the most recently constructed manager's
         * context wins; skin and translation are exposed for reading elsewhere but only this class
         * assigns them.
         */
        lateinit var reactContext: ReactApplicationContext
        var playerSkinConfig: PlayerSkinConfig? = null
            private set
        var dialogSkinConfig: DialogSkinConfig? = null
            private set
        var translationConfig: LanguageConfig? = null
            private set

        /**
         * Argument keys for the Bundle that `getBundleForPreviewFragment` fills and the fragment
         * reads.
         */
        const val VIDEO_CONFIG = "video_config"
        const val TRACKING_CONFIG = "tracking_config"
        const val NEXT_EPISODE_CONFIG = "next_episode_config"
        const val SKIP_INTRO_CONFIG = "skip_intro_config"
        const val STRIPE_CONFIG = "stripe_config"
        const val LIVE_PROGRAMME_CONFIG = "live_programme_config"

        const val IS_MUTED = "is_muted"
        const val IS_FULLSCREEN = "is_fullscreen"
        const val IS_FULLSCREEN_BUTTON_ENABLED = "is_fullscreen_button_enabled"

        private const val TAG = "RCTVideoPlayerViewManager"
        private const val PREVIEW_TAG = "fragment_preview"
    }

    /**
     * Last values mapped by `setConfig` or `setNextLiveProgramMetadata`; they only reach a new
     * fragment through its argument Bundle.
     */
    private var videoPlayerConfig: VideoPlayerConfig? = null
    private var trackingConfig: TrackingConfig? = null
    private var nextEpisodeConfig: NextEpisodeConfig? = null
    private var skipIntroConfig: SkipIntroConfig? = null
    private var stripeConfig: StripeConfig? = null
    private var liveProgrammeConfig: LiveProgrammeConfig? = null

    /**
     * Null means the prop was never set; the Bundle turns null into false.
     */
    private var isMuted: Boolean? = null
    private var isFullscreen: Boolean? = null
    private var isFullscreenButtonEnabled: Boolean? = null

    /**
     * Keyed by container id, at most one live callback per container, so `destroyPreviewFragment`
     * can stop the right one.
     */
    private val choreographerFrameCallbacks = mutableMapOf<Int, Choreographer.FrameCallback>()

    /**
     * One CompositeDisposable per fragment id holds both event subscriptions of that fragment.
     */
    private val disposables = mutableMapOf<Int, CompositeDisposable>()

    init {
        reactContext = context
    }

    override fun getName(): String = "RCTVideoPlayerView"

    /**
     * Starts empty; the fragment is added only when the `viewId` prop arrives.
     */
    public override fun createViewInstance(themedContext: ThemedReactContext): RelativeLayout {
        Log.d(TAG, "createViewInstance hashCode: ${hashCode()}")
        return RelativeLayout(themedContext)
    }

    override fun onDropViewInstance(view: RelativeLayout) {
        Log.d(TAG, "onDropViewInstance ${view}")
        destroyPreviewFragment(view.id)
        // Only this view's subscriptions are dropped; the other views' players keep emitting.
        disposables.remove(view.id)?.dispose()
        super.onDropViewInstance(view)
    }

    /**
     * Commands from JavaScript are accepted and ignored.
     */
    override fun receiveCommand(root: RelativeLayout, commandId: String, args: ReadableArray?) {}

    /**
     * The value doubles as fragment id and container id. The other setters look up the fragment by
     * the view's own id, so they reach it only when `viewId` equals that id.
     */
    @ReactProp(name = "viewId")
    fun setViewId(view: RelativeLayout, viewId: Int) {
        Log.d(TAG, "viewId: $viewId")
        createPreviewFragmentIfNeeded(view, viewId)
    }

    @ReactProp(name = "isMuted")
    fun setIsMuted(video: RelativeLayout?, isMuted: Boolean?) {
        Log.d(TAG, "setIsMuted: $isMuted ${video?.id}")
        // A null prop leaves the stored value unchanged rather than clearing it.
        if (isMuted == null) return
        this.isMuted = isMuted
        // With no fragment yet, the value is only stored and reaches a later fragment through its
        // Bundle.
        val fragment = video?.let { getRCTVideoPlayerFragment(it.id) }
        fragment?.setMuted(isMuted)
    }

    @ReactProp(name = "isFullscreen")
    fun setIsFullscreen(video: RelativeLayout?, isFullscreen: Boolean?) {
        Log.d(TAG, "setIsFullscreen: $isFullscreen ${video?.id}")
        if (isFullscreen == null) return
        this.isFullscreen = isFullscreen
        val fragment = video?.let { getRCTVideoPlayerFragment(it.id) }
        fragment?.setFullscreenMode(isFullscreen)
    }

    @ReactProp(name = "isFullscreenButtonEnabled")
    fun setIsFullscreenButtonEnabled(video: RelativeLayout?, isFullscreenButtonEnabled: Boolean?) {
        Log.d(TAG, "setIsFullscreenButtonEnabled: $isFullscreenButtonEnabled ${video?.id}")
        if (isFullscreenButtonEnabled == null) return
        this.isFullscreenButtonEnabled = isFullscreenButtonEnabled
        val fragment = video?.let { getRCTVideoPlayerFragment(it.id) }
        fragment?.setFullscreenButtonEnabled(isFullscreenButtonEnabled)
    }

    /**
     * All mappers read the same map, and every config is replaced on each call except the live
     * programme one.
     */
    @ReactProp(name = "config")
    fun setConfig(video: RelativeLayout?, config: ReadableMap?) {
        Log.d(TAG, "setConfig: $config")
        if (config == null) return
        videoPlayerConfig = VideoPlayerConfigMapper.toVideoPlayerConfig(config)
        trackingConfig = TrackingConfigMapper.toTrackingConfig(config)
        nextEpisodeConfig = NextEpisodeConfigMapper.toNextEpisodeConfig(config)
        skipIntroConfig = SkipIntroConfigMapper.toSkipIntroConfig(config)
        stripeConfig = StripeConfigMapper.toStripeConfig(config)
        // Without a `product` map, the previous live programme config stays in place.
        config.getMap("product")?.let {
            liveProgrammeConfig = LiveProgrammeConfigMapper.toLiveProgrammeConfig(it)
        }
        // Without a view, the configs are only stored for the next fragment's Bundle.
        if (video == null) return
        val fragment = getRCTVideoPlayerFragment(video.id)
        fragment?.setVideoConfig(videoPlayerConfig)
        fragment?.setTrackingConfig(trackingConfig)
        fragment?.setNextEpisodeConfig(nextEpisodeConfig)
        fragment?.setSkipIntroConfig(skipIntroConfig)
        // The stripe config is converted with an extension from `StripeSettingsMapper`; a null
        // config passes null.
        fragment?.setPreviewSource(stripeConfig?.let { with(StripeSettingsMapper) { it.toStripeSettings() } })
        fragment?.setLiveProgrammeConfig(liveProgrammeConfig)
    }

    /**
     * Skin goes to the companion fields and is not pushed to any fragment here.
     */
    @ReactProp(name = "skin")
    fun setSkin(video: RelativeLayout?, skin: ReadableMap?) {
        Log.d(TAG, "setSkin: $skin")
        if (skin == null) return
        playerSkinConfig = PlayerSkinConfigMapper.toPlayerSkinConfig(skin)
        dialogSkinConfig = DialogSkinConfigMapper.toDialogSkinConfig(skin)
    }

    @ReactProp(name = "translation")
    fun setTranslation(video: RelativeLayout?, translation: ReadableMap?) {
        Log.d(TAG, "setTranslation: $translation")
        if (translation == null) return
        translationConfig = LanguageConfigMapper.toLanguageConfig(translation)
    }

    /**
     * The stored config changes for future Bundles, while a running fragment is told through
     * `updateLiveProgramme`.
     */
    @ReactProp(name = "nextProgramMetadata")
    fun setNextLiveProgramMetadata(video: RelativeLayout?, metadata: ReadableMap?) {
        if (metadata == null) return
        val liveProgrammeConfig = LiveProgrammeConfigMapper.toLiveProgrammeConfig(metadata)
        this.liveProgrammeConfig = liveProgrammeConfig
        val fragment = video?.let { getRCTVideoPlayerFragment(it.id) }
        fragment?.updateLiveProgramme(liveProgrammeConfig)
    }

    /**
     * For fragment id 42 the tag is "fragment_preview42". A fragment found but not added is reused
     * with fresh arguments instead of a new one being created.
     */
    private fun createPreviewFragmentIfNeeded(rootView: RelativeLayout, fragmentId: Int) {
        val fragment = getRCTVideoPlayerFragment(fragmentId)
        if (fragment != null && fragment.isAdded) {
            Log.d(TAG, "Fragment $fragmentId is already added")
            return
        }
        // The cast throws if no view with this id exists under the root or if it is not a
        // ViewGroup.
        val videoContainer = rootView.findViewById<View>(fragmentId) as ViewGroup
        // The frame callback starts before the fragment manager is checked, so it runs even when
        // no transaction is committed.
        setupLayout(videoContainer)
        val rctVideoPlayerFragment = fragment ?: RCTVideoPlayerFragment.newInstance()
        rctVideoPlayerFragment.arguments = getBundleForPreviewFragment()
        val fragmentManager = getFragmentManager()
        if (fragmentManager != null && !fragmentManager.isDestroyed) {
            val tag = generateTagForFragment(fragmentId, PREVIEW_TAG)
            replaceFragment(fragmentId, rctVideoPlayerFragment, tag, fragmentManager)
            // Subscriptions are made only after the transaction is issued, so a view without an
            // activity never gets events.
            observePlaybackData(rctVideoPlayerFragment, fragmentId)
        }
    }

    private fun destroyPreviewFragment(fragmentId: Int) {
        // The frame callback is stopped first so it no longer lays out a container whose fragment
        // is going away.
        choreographerFrameCallbacks.remove(fragmentId)?.let { Choreographer.getInstance().removeFrameCallback(it) }
        val fragment = getRCTVideoPlayerFragment(fragmentId)
        Log.d(TAG, "destroyPreviewFragment $fragment isStateSaved: ${fragment?.isStateSaved}")
        // The fragment is removed even once state is saved, as the commit allows state loss.
        if (fragment != null) removeFragment(fragment)
    }

    /**
     * Nullable configs are stored as null parcelables; the three flags always get a Boolean.
     */
    private fun getBundleForPreviewFragment(): Bundle {
        val bundle = Bundle()
        bundle.putParcelable(VIDEO_CONFIG, videoPlayerConfig)
        bundle.putParcelable(TRACKING_CONFIG, trackingConfig)
        bundle.putParcelable(NEXT_EPISODE_CONFIG, nextEpisodeConfig)
        bundle.putParcelable(SKIP_INTRO_CONFIG, skipIntroConfig)
        bundle.putParcelable(STRIPE_CONFIG, stripeConfig)
        bundle.putParcelable(LIVE_PROGRAMME_CONFIG, liveProgrammeConfig)

        bundle.putBoolean(IS_MUTED, isMuted ?: false)
        bundle.putBoolean(IS_FULLSCREEN, isFullscreen ?: false)
        bundle.putBoolean(IS_FULLSCREEN_BUTTON_ENABLED, isFullscreenButtonEnabled ?: false)
        return bundle
    }

    /**
     * Both streams yield pairs. The first element's `emitStateName` names the event and the second
     * is the payload. After an error, the handler logs it and that stream delivers nothing more.
     */
    private fun observePlaybackData(emitter: PlayerEventSource, fragmentId: Int) {
        // The local name shadows the field; it is the fragment's own composite, created on first
        // use.
        val disposables = disposables.getOrPut(fragmentId) { CompositeDisposable() }
        emitter.playerEvents.subscribe({
            Log.d(TAG, "Emitting player state: ${it.first} ${it.second}")
            emitPlaybackState(it.first.emitStateName, it.second)
        }, {
            Log.e(TAG, "Error in observePlaybackData: $it")
        }).addTo(disposables)
        emitter.commandEvents.subscribe({
            Log.d(TAG, "Emitting ad state: ${it.first} ${it.second}")
            emitPlaybackState(it.first.emitStateName, it.second)
        }, {
            Log.e(TAG, "Error in observePlaybackData: $it")
        }).addTo(disposables)
    }

    /**
     * A null payload is sent as the string "*" so every event carries data.
     */
    private fun emitPlaybackState(eventName: String, data: Any?) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(
            eventName, data ?: "*"
        )
    }

    private fun getFragmentManager(): FragmentManager? {
        val currentActivity = reactContext.currentActivity
        // Without a current FragmentActivity, such as during teardown, there is none.
        return (currentActivity as? FragmentActivity)?.supportFragmentManager
    }

    private fun getRCTVideoPlayerFragment(fragmentId: Int): RCTVideoPlayerFragment? {
        val tag = generateTagForFragment(fragmentId, PREVIEW_TAG)
        return getFragmentManager()?.findFragmentByTag(tag) as? RCTVideoPlayerFragment
    }

    /**
     * `commit` is asynchronous and throws IllegalStateException once the manager has saved its
     * state, unlike the state-loss commit used in `removeFragment`.
     */
    private fun replaceFragment(
        fragmentId: Int, fragment: Fragment, tag: String, fragmentManager: FragmentManager
    ) {
        fragmentManager
            .beginTransaction()
            .replace(fragmentId, fragment, tag)
            .commit()
    }

    private fun removeFragment(fragment: Fragment) {
        val fragmentManager = getFragmentManager()
        if (fragmentManager != null && !fragmentManager.isDestroyed) {
            fragmentManager
                .beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Plain concatenation, such as "fragment_preview" and 7 giving "fragment_preview7".
     */
    private fun generateTagForFragment(fragmentId: Int, tag: String): String {
        return "$tag$fragmentId"
    }

    // Lays out the container on every frame so the fragment's views get measured.
    private fun setupLayout(container: View) {
        // This callback reposts itself every frame and keeps running until destroyPreviewFragment
        // removes it. Each container has its own; one it replaces is removed.
        val choreographerFrameCallback = object : Choreographer.FrameCallback {
            // Each frame re-measures the container, fires global layout listeners, then schedules
            // itself again.
            override fun doFrame(frameTimeNanos: Long) {
                manuallyLayoutChildren(container)
                container.viewTreeObserver.dispatchOnGlobalLayout()
                Choreographer.getInstance().postFrameCallback(this)
            }
        }
        // `put` returns any callback already stored for this id, which is unregistered so two
        // never run at once.
        choreographerFrameCallbacks.put(container.id, choreographerFrameCallback)?.let { Choreographer.getInstance().removeFrameCallback(it) }
        Choreographer.getInstance().postFrameCallback(choreographerFrameCallback)
    }

    /**
     * Measures with the view's current size as exact specs and lays it out at the origin; a
     * container still 0 by 0 gets a zero-size layout.
     */
    private fun manuallyLayoutChildren(view: View) {
        val width = view.width
        val height = view.height
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, width, height)
    }
}
