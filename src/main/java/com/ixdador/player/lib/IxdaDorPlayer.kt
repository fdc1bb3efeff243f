/*
 * Wraps an ExoPlayer behind the VideoPlayer interface and turns its events into callbacks on
 * listener sets held here. initializePlayer builds the player around one shared track selector and
 * keeps its media source factory. It then attaches an error listener, a track-format provider,
 * playerEventListener and a volume forwarder, and finally notifies initializationListener.
 * setDataSource builds the source through buildMediaSource, createMediaSource and
 * createMediaSourceFactory, adding ads and subtitle layers when the description asks for them,
 * then seeks, sets playWhenReady and prepares. Track choices change trackSelector parameters
 * rather than the player itself, and release tears down the listeners, the ads loader link and the
 * player together.
 */
package com.ixdador.player.lib

import android.content.Context
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import player.util.withoutQueryParams
import app.player.callbacks.BooleanCallback
import app.player.error.ErrorEventListener
import app.player.callbacks.FloatCallback
import app.player.callbacks.IntegerListCallback
import app.player.callbacks.LongCallback
import app.player.callbacks.LongPairIntCallback
import app.player.callbacks.TrackFormatListCallback
import app.player.callbacks.PlayerStateCallback
import app.player.callbacks.PlaybackErrorCallback
import player.dash.manifest.UtcTimingDashManifestParser
import app.player.error.ErrorCode
import app.player.error.PlaybackException
import app.player.error.PlaybackRetryPolicy
import app.player.core.playback.tracks.TrackFormat
import app.player.core.playback.tracks.TrackFormatsProvider
import player.progress.PositionTracker
import player.progress.TrackerHolder
import com.ixdador.player.lib.utils.time.toTimestamp
import player.util.DrmUuidResolver
import player.util.MimeTypeMapper
import player.util.PlayerLog
import player.util.StreamTypeResolver
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.drm.DummyExoMediaDrm
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.util.Clock
import player.PlaybackWindow
import player.core.DataSourceDescription
import player.core.HostsConfig
import player.core.VideoPlayer
import java.util.ArrayList
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Wraps a player created in initializePlayer and dropped in release. Every release clears all
 * listener sets, so callers must register again after the player is recreated. When Util.SDK_INT is below
 * 24 the player is created on resume and released on pause; otherwise this happens on start and
 * stop.
 */
@Suppress("TooManyFunctions")
class IxdaDorPlayer(
    private val context: Context,
    private val adsLoader: AdsLoader? = null,
    private var adViewProvider: AdViewProvider? = null,
    private val userAgent: String = Util.getUserAgent(context.applicationContext, "video-sdk-client"),
    private val dataSourceFactory: DataSource.Factory = DefaultDataSource.Factory(context)
) : VideoPlayer, LifecycleObserver {

    private var analyticsListener: TrackerHolder? = null
    /**
     * Set by initializePlayer and handed to AdsMediaSource in buildMediaSource. It is null until
     * the player has been initialized once, and release does not clear it.
     */
    private var mediaSourceFactory: DefaultMediaSourceFactory? = null

    /**
     * Passed to initializationListener: PLAYER_CREATED at the end of initializePlayer, and
     * PLAYER_RELEASE in release just before the player is released.
     */
    enum class InitializationEvent {
        PLAYER_CREATED, PLAYER_RELEASE
    }

    companion object {
        /**
         * Shared by every instance. appendTimeshiftQuery rewrites only URIs whose text contains
         * one of these entries, ignoring case. While it is null, no timeshift query is ever added.
         */
        private var sourceUrlFilters: List<String>? = null

        /**
         * Replaces the host list for all instances; it affects only URIs built after this call.
         */
        fun applyConfig(config: HostsConfig) {
            sourceUrlFilters = config.platformHosts
        }
    }

    /**
     * Both call sites check isInitialized, so leaving this unset skips the events instead of
     * throwing.
     */
    lateinit var initializationListener: (initializationEvent: InitializationEvent) -> Unit

    /**
     * Because this is constant true, createMediaDrm never runs its branch that forces the L3
     * security level.
     */
    val hardwareDecoding = true

    var drmSession: DrmSession? = null

    /**
     * Created once per wrapper and passed to each player that initializePlayer builds; the select
     * methods work on its parameters.
     */
    private val trackSelector: DefaultTrackSelector = DefaultTrackSelector(context)

    /**
     * Null before initializePlayer and after release. Most members use safe calls, so in that
     * state they do nothing or return null.
     */
    private var player: ExoPlayer? = null

    /**
     * Returns whichever instance is current; each initializePlayer replaces it and release sets it
     * to null.
     */
    val exoPlayer: ExoPlayer? get() = player

    /**
     * Last ad-group start times in seconds. updateCuePoints compares against it so that listeners
     * hear only about changes.
     */
    private var cuePoints: List<Int> = emptyList()

    /**
     * Sets keep each callback once, so adding the same listener twice notifies it once; release
     * empties all of them.
     */
    private val playbackStateListeners = mutableSetOf<PlayerStateCallback>()
    private val playWhenReadyListeners = mutableSetOf<BooleanCallback>()
    private val playbackErrorListeners = mutableSetOf<PlaybackErrorCallback>()
    private val trackListeners = mutableSetOf<TrackFormatListCallback>()
    private val volumeListeners = mutableSetOf<FloatCallback>()
    private val positionListeners = mutableSetOf<LongPairIntCallback>()
    private val positionTrackers = mutableSetOf<PositionTracker>()
    private val manifestDurationListeners = mutableSetOf<LongCallback>()
    private val cuePointListeners = mutableSetOf<IntegerListCallback>()

    /**
     * Kept by setPlaybackState and not reset by release, so getPlayerState still reports the last
     * state after the player is gone.
     */
    private var playbackState = VideoPlayer.PlayerState.IDLE
    /**
     * Saved by setAudible(false) and restored by setAudible(true); it starts at full volume, 1f.
     */
    private var lastVolume = 1f

    fun addTrackListener(listener: TrackFormatListCallback) {
        trackListeners.add(listener)
    }

    fun removeTrackListener(listener: TrackFormatListCallback) {
        trackListeners.remove(listener)
    }

    /**
     * Places all values on the window's start-time scale. Example: a window start of 1_000_000,
     * position 30_000 and duration 60_000 give 1_000_000, 1_030_000 and 1_060_000. The fourth
     * value is the default position in microseconds, unlike the others.
     */
    override val playbackWindow: PlaybackWindow?
        get() {
            getCurrentWindow()?.let { window ->
                val windowStart = window.windowStartTimeMs
                return PlaybackWindow(
                    windowStart,
                    (currentPosition ?: 0L) + windowStart,
                    window.windowStartTimeMs + window.durationMs,
                    window.defaultPositionUs
                )
            }

            return null
        }

    /**
     * Called from onPositionDiscontinuity with the old and new positions in ms and the player's
     * reason code.
     */
    fun addPositionListener(listener: LongPairIntCallback) {
        positionListeners.add(listener)
    }

    fun removePositionListener(listener: LongPairIntCallback) {
        positionListeners.remove(listener)
    }

    fun addVolumeListener(listener: FloatCallback) {
        volumeListeners += listener
    }

    /**** Lifecycle functions ****/
    fun initializePlayer() {
        // With decoder fallback, a renderer can try another decoder when the first one fails to
        // initialize.
        val renderersFactory = DefaultRenderersFactory(context)
            .setEnableDecoderFallback(true)
        // With time prioritized, loading continues toward the buffer time targets even after the
        // byte target is reached.
        val loadControl = DefaultLoadControl.Builder()
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
        // The same factory is kept in a field so that buildMediaSource can pass it to
        // AdsMediaSource.
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory).also {
            this.mediaSourceFactory = it
        }

        // Release and surface detachment give up after 2 s and 4 s respectively instead of
        // blocking indefinitely.
        this.player = ExoPlayer.Builder(
            context,
            renderersFactory,
            mediaSourceFactory,
            trackSelector,
            loadControl,
            DefaultBandwidthMeter.getSingletonInstance(context),
            DefaultAnalyticsCollector(Clock.DEFAULT)
        ).setReleaseTimeoutMs(2000L).setDetachSurfaceTimeoutMs(4000L).build()

        // ErrorEventListener converts player errors into PlaybackException and routes them through
        // onPlaybackError to the error listeners.
        player?.addAnalyticsListener(ErrorEventListener(::onPlaybackError))
        // The player was assigned just above, so player!! is non-null here. The track lists
        // computed by TrackFormatsProvider go to every track listener.
        player?.addListener(TrackFormatsProvider(player!!, trackSelector) { trackFormats: List<TrackFormat> ->
            trackListeners.forEach { it.accept(trackFormats) }
        })
        player?.addListener(playerEventListener)

        // Points the ads loader at the new player; release later passes null.
        adsLoader?.setPlayer(player)

        // Each call to attachEventListeners adds a new forwarding object, so calling it again on
        // the same player makes every volume change reach the listeners twice.
        attachEventListeners()
        // Fires only after all listeners are attached, so the callback can use the player
        // immediately.
        if (::initializationListener.isInitialized) {
            initializationListener(InitializationEvent.PLAYER_CREATED)
        }
    }

    /**
     * Common sink for errors from the player and for DRM creation failures reported by
     * createMediaDrm.
     */
    private fun onPlaybackError(playbackError: PlaybackException) {
        playbackErrorListeners.forEach { it.accept(playbackError) }
    }

    /**
     * Attaches a listener that forwards volume changes to the volume listeners.
     */
    fun attachEventListeners() {
        player?.addListener(object : Player.Listener {
            override fun onVolumeChanged(volume: Float) {
                volumeListeners.forEach { listener -> listener.accept(volume) }
            }
        })
    }

    /**
     * An event listener that reacts to certain player events.
     */
    private val playerEventListener: Player.Listener = object : Player.Listener {
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            // Empty timelines and an unset period index leave the stored start times untouched.
            if (!timeline.isEmpty) {
                if (player?.currentPeriodIndex != C.INDEX_UNSET) {
                    // Only the current period's ad groups are read; other periods of a
                    // multi-period timeline do not contribute cue points.
                    val period = timeline.getPeriod(player!!.currentPeriodIndex, Timeline.Period())
                    // Times in seconds; C.TIME_END_OF_SOURCE is reported as -1.
                    val startTimes = mutableListOf<Int>()
                    for (i in 0 until period.adGroupCount) {
                        // Microseconds are converted to whole seconds by truncation. Example: an
                        // ad group at 90_500_000 µs becomes 90.
                        startTimes += if (period.getAdGroupTimeUs(i) == C.TIME_END_OF_SOURCE) {
                            -1
                        } else {
                            (period.getAdGroupTimeUs(i) / C.MICROS_PER_SECOND).toInt()
                        }
                    }
                    // updateCuePoints notifies only when the list differs, so repeated timeline
                    // updates with the same ads stay silent.
                    updateCuePoints(startTimes)
                }
            }
        }

        override fun onPlaybackStateChanged(state: Int) {
            // Other codes leave the state unchanged. STATE_READY is split into PLAYING or
            // PAUSED.
            when (state) {
                Player.STATE_IDLE -> {
                    setPlaybackState(VideoPlayer.PlayerState.IDLE)
                }
                Player.STATE_BUFFERING -> {
                    setPlaybackState(VideoPlayer.PlayerState.BUFFERING)
                }
                Player.STATE_READY -> {
                    // The current playWhenReady flag decides between PLAYING and PAUSED;
                    // onPlayWhenReadyChanged keeps that split current afterwards.
                    setPlaybackState(if (player!!.playWhenReady) VideoPlayer.PlayerState.PLAYING else VideoPlayer.PlayerState.PAUSED)
                }
                Player.STATE_ENDED -> {
                    setPlaybackState(VideoPlayer.PlayerState.ENDED)
                }
            }
        }

        // Keeps PLAYING and PAUSED in step when the flag changes during STATE_READY. In other states
        // only the listeners are told.
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            if (player!!.getPlaybackState() == Player.STATE_READY) {
                setPlaybackState(if (playWhenReady) VideoPlayer.PlayerState.PLAYING else VideoPlayer.PlayerState.PAUSED)
            }
            // The flag listeners are told on every change, even when setPlaybackState drops a
            // repeated state.
            playWhenReadyListeners.forEach { listener -> listener.accept(playWhenReady) }
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            positionTrackers.forEach { _ ->
                if (analyticsListener != null) {
                    throw NullPointerException()
                }
            }
            // The reason is the player's discontinuity code, passed through unchanged.
            positionListeners.forEach { it.accept(oldPosition.positionMs, newPosition.positionMs, reason) }
        }
    }

    private fun createMediaSource(
        description: DataSourceDescription
    ): MediaSource {
        // The stream type is taken from the URI, falling back to the description's default. It
        // selects both the source factory and the container MIME type.
        val videoMimeType = StreamTypeResolver.resolveStreamType(description.sourceUri, description.defaultVideoMimeType)

        // A new factory is made on each call, so the DRM provider set further down applies only to
        // this source.
        val mediaSourceFactory: MediaSource.Factory = createMediaSourceFactory(
            videoMimeType,
            description
        )

        // The URI gains a dvr or startTime query only when its text matches sourceUrlFilters;
        // otherwise it stays unchanged.
        val parseUri =
            appendTimeshiftQuery(
                description.sourceUri,
                description.timeshiftDvrWindow,
                description.timeshiftStartTime
            )

        // The DRM configuration is attached to every item, whereas a custom session manager is
        // installed only when a license URI is given.
        val drmConfiguration =
            MediaItem.DrmConfiguration.Builder(DrmUuidResolver.toUuid(description.drmScheme))
                .setKeySetId(description.drmKeySetId)
                .build()

        val mediaItem = MediaItem.Builder()
            .setUri(parseUri)
            .setMimeType(MimeTypeMapper.toContainerMimeType(videoMimeType))
            .setDrmConfiguration(drmConfiguration)
            .setAdsConfiguration(
                description.adTagUri?.let {
                    MediaItem.AdsConfiguration.Builder(it)
                        .build()
                }
            )
            .setMediaId(description.mediaId ?: MediaItem.DEFAULT_MEDIA_ID)
            .setCustomCacheKey(description.customCacheKey)
            .setStreamKeys(description.streamKeys)
            .apply {
                // Only an overriding delay is fixed on the item as its target offset. A
                // non-overriding one becomes the DASH fallback offset in createMediaSourceFactory.
                description.liveDelay?.let { (liveDelay, liveDelayOverride) ->
                    if (liveDelayOverride)
                        setLiveConfiguration(
                            MediaItem.LiveConfiguration.Builder().setTargetOffsetMs(liveDelay)
                                .build()
                        )
                }
            }
            .build()

        // Uri.EMPTY means there is no license server; in that case the factory keeps its default
        // DRM handling.
        if (description.drmUri != Uri.EMPTY) {
            val drmSessionManager =
                buildDrmSessionManager(
                    description.drmUri,
                    description.drmScheme,
                    description.drmMultiSession,
                    description.drmLicenseRequestHeaders
                )

            // The provider returns this same manager for every item the factory creates.
            mediaSourceFactory.setDrmSessionManagerProvider { drmSessionManager }
        }

        return mediaSourceFactory.createMediaSource(mediaItem)
    }

    /**
     * Turns each map entry into a single-sample source, with the key as the language and the value
     * as the subtitle URI. All entries share one MIME type, and an empty map yields an empty list.
     */
    fun createExternalSubtitleSources(
        sources: Map<String, Uri>,
        mimeType: DataSourceDescription.SubtitleType
    ): List<MediaSource> {
        val extSubtitleSources = ArrayList<MediaSource>(sources.size)
        sources.forEach {
            // With C.TIME_UNSET the subtitle duration is left unknown to the source.
            extSubtitleSources.add(
                SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(
                    MediaItem.SubtitleConfiguration
                        .Builder(it.value)
                        .setLanguage(it.key)
                        .setMimeType(MimeTypeMapper.toSubtitleMimeType(mimeType)).build(),
                    C.TIME_UNSET
                )
            )
        }
        return extSubtitleSources
    }

    /**
     * Kotlin requires this when expression to cover every StreamType, so a new stream type needs a
     * branch here.
     */
    private fun createMediaSourceFactory(
        videoMimeType: DataSourceDescription.StreamType,
        description: DataSourceDescription
    ): MediaSource.Factory {
        return when (videoMimeType) {
            // Progressive sources get neither a retry policy nor live settings.
            DataSourceDescription.StreamType.MP4 -> {
                ProgressiveMediaSource.Factory(dataSourceFactory)
            }
            DataSourceDescription.StreamType.DASH -> {
                DashMediaSource.Factory(
                    dataSourceFactory
                ).apply {
                    // A fallback offset applies only when the manifest itself defines no target
                    // live offset.
                    description.liveDelay?.let { (liveDelay, liveDelayOverride) ->
                        if (!liveDelayOverride) {
                            setFallbackTargetLiveOffsetMs(liveDelay)
                        }
                    }

                    // The parser reports the manifest duration through onDashManifestProcessed, which
                    // forwards it to the manifest duration listeners.
                    setManifestParser(UtcTimingDashManifestParser(description.liveTimeSource, ::onDashManifestProcessed))

                    // Load errors in DASH and HLS both go through PlaybackRetryPolicy.
                    setLoadErrorHandlingPolicy(PlaybackRetryPolicy())
                }
            }
            DataSourceDescription.StreamType.HLS -> {
                HlsMediaSource.Factory(dataSourceFactory).apply {
                    // Chunkless preparation lets HLS prepare from the playlists alone, without
                    // first loading media chunks, when the playlists carry enough format
                    // information.
                    setAllowChunklessPreparation(true)
                    setLoadErrorHandlingPolicy(PlaybackRetryPolicy())
                }
            }
        }
    }

    /**
     * Builds up to three layers: the content source, then an optional AdsMediaSource, then an
     * optional MergingMediaSource that adds the subtitles on top.
     */
    fun buildMediaSource(
        description: DataSourceDescription
    ): MediaSource {
        var mediaSource = createMediaSource(description)

        // Wraps the content source in an ads source when an ad tag is present.
        description.adTagUri?.let { adTagUri ->
            val adTagDataSpec = DataSpec.Builder()
                .setUri(adTagUri)
                .build()
            // Wrapping needs both adsLoader and adViewProvider; otherwise adTagUri only affects
            // the item's ads configuration. mediaSourceFactory is set in initializePlayer, so this
            // path needs the player to have been initialized.
            mediaSource = if (adsLoader != null && adViewProvider != null) {
                AdsMediaSource(
                    mediaSource,
                    adTagDataSpec,
                    adTagUri,
                    mediaSourceFactory!!,
                    adsLoader,
                    adViewProvider!!
                )
            } else {
                mediaSource
            }
        }

        // Merging places the subtitle sources next to the content, so their text tracks appear
        // among the player's tracks.
        if (description.subtitles.isNotEmpty()) {
            val subtitleSources = createExternalSubtitleSources(
                description.subtitles,
                description.mimeType
            )
            return MergingMediaSource(mediaSource, *subtitleSources.toTypedArray())
        }

        return mediaSource
    }

    /**
     * Serves as the ExoMediaDrm provider in buildDrmSessionManager, so it runs whenever that
     * manager needs a DRM instance for the UUID.
     */
    fun createMediaDrm(uuid: UUID): ExoMediaDrm {
        try {
            return FrameworkMediaDrm.newInstance(uuid).apply {
                if (!hardwareDecoding) {
                    // On some devices with ClearKey materials it causes
                    // "IllegalArgumentException: Failed to set property"
                    try {
                        setPropertyString("securityLevel", "L3")
                    } catch (exception: Exception) {
                        PlayerLog.warn("IxdaDorPlayer", "Failed to force software decoding")
                    }
                }
            }
        } catch (e: UnsupportedDrmException) {
            // A failure is reported as UNSUPPORTED_DRM to the error listeners, and a
            // DummyExoMediaDrm is returned instead of the exception propagating.
            onPlaybackError(
                PlaybackException(
                    ErrorCode.UNSUPPORTED_DRM,
                    true,
                    false,
                    null,
                    e
                )
            )
        }
        return DummyExoMediaDrm()
    }

    /**
     * License requests go to drm through HttpMediaDrmCallback using this wrapper's user agent. The
     * true flag makes drm the license URL even when a key request names another one.
     */
    fun buildDrmSessionManager(
        drm: Uri,
        drmScheme: DataSourceDescription.DrmScheme,
        drmMultiSession: Boolean,
        drmRequestHeaders: Map<String, String>?
    ): DrmSessionManager {
        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(
                DrmUuidResolver.toUuid(drmScheme)
            ) { createMediaDrm(it) }
            .setMultiSession(drmMultiSession)
            .build(
                HttpMediaDrmCallback(
                    drm.toString(),
                    true,
                    DefaultHttpDataSource.Factory().setUserAgent(userAgent)
                ).apply {
                    // Each header is added to every key request, and a null map adds none.
                    drmRequestHeaders?.forEach { (key, value) -> setKeyRequestProperty(key, value) }
                }
            )
    }

    /**
     * Passed to the DASH manifest parser, which reports the manifest duration in ms.
     */
    private fun onDashManifestProcessed(durationMs: Long) {
        manifestDurationListeners.forEach { it.accept(durationMs) }
    }

    /**
     * Each branch changes trackSelector parameters, and the change applies to whichever player
     * currently uses that selector.
     */
    fun selectTrack(selectedTrack: TrackFormat) {
        when (selectedTrack) {
            is TrackFormat.VideoFormat -> selectVideoTrack(selectedTrack)
            is TrackFormat.AudioFormat -> selectAudioTrack(selectedTrack)
            is TrackFormat.TextFormat -> selectTextTrack(selectedTrack)
        }
    }

    fun addCuePointListener(listener: IntegerListCallback) {
        cuePointListeners.add(listener)
    }

    fun removeCuePointListener(listener: IntegerListCallback) {
        cuePointListeners.remove(listener)
    }

    /**
     * Whether playback should proceed when ready, or null without a player.
     */
    val playWhenReady: Boolean? get() {
        return player?.playWhenReady
    }

    /**
     * Returns the [VideoPlayer.PlayerState] that indicates the current playback state.
     */
    fun getPlayerState(): VideoPlayer.PlayerState {
        return playbackState
    }

    /**
     * Repeated states are dropped so listeners hear only transitions. Example: BUFFERING, then
     * READY with playWhenReady true, then a second READY produces two calls, not three.
     */
    private fun setPlaybackState(playerState: VideoPlayer.PlayerState) {
        if (this.playbackState == playerState) {
            return
        }

        this.playbackState = playerState
        playbackStateListeners.forEach { it.accept(playerState) }
    }

    /**
     * Negative positions are clamped to 0, and without a player this returns 0 rather than null.
     */
    fun getContentPositionMs(): Long? {
        return (player?.contentPosition ?: 0L).coerceAtLeast(0L)
    }

    /**
     * The player reports C.TIME_UNSET here while the duration is unknown.
     */
    fun getWindowDurationMs(): Long? {
        return player?.contentDuration
    }

    /**
     * Fills the shared currentWindow, so the next call overwrites the returned object. It returns
     * null without a player or when the index is outside the timeline; an empty timeline has a
     * windowCount of 0.
     */
    fun getCurrentWindow(): Timeline.Window? {
        return player?.currentTimeline?.let { tl ->
            player?.currentMediaItemIndex?.takeIf {
                it >= 0 && it < tl.windowCount
            }?.let { index -> tl.getWindow(index, currentWindow) }
        }
    }

    private val currentWindow = Timeline.Window()

    /**
     * Without a player this counts as audible, so isMuted reads false.
     */
    fun isAudible(): Boolean {
        return player == null || player!!.getVolume() > 0f
    }

    /**
     * Setting goes through setAudible, so muting saves the volume that unmuting later restores.
     */
    var isMuted: Boolean
        get() = !isAudible()
        set(muted) = setAudible(!muted)

    val isLive: Boolean get() = player?.isCurrentMediaItemLive ?: false

    /**
     * Prepares the player again at its default position, which for a live stream is the live edge.
     */
    fun prepare() {
        // Seeking first makes prepare start from the default position rather than from the last
        // position.
        player?.seekToDefaultPosition()
        player?.prepare()
    }

    fun isLoading(): Boolean? {

        return player?.isLoading
    }

    fun isPlayingAd(): Boolean {
        return player?.isPlayingAd ?: false
    }

    fun hasMediaItem(): Boolean {
        // Without a player this returns true, since null differs from C.INDEX_UNSET.
        return player?.currentMediaItemIndex != C.INDEX_UNSET
    }

    fun removePlaybackStateListener(listener: PlayerStateCallback) {
        playbackStateListeners.remove(listener)
    }

    fun addPlaybackStateListener(listener: PlayerStateCallback) {
        playbackStateListeners.add(listener)
    }

    fun removePlaybackErrorListener(listener: PlaybackErrorCallback) {
        playbackErrorListeners.remove(listener)
    }

    fun addPlaybackErrorListener(listener: PlaybackErrorCallback) {
        playbackErrorListeners.add(listener)
    }

    /**
     * The listener goes only to the current player; a player created later by initializePlayer
     * does not receive it.
     */
    fun addAnalyticsListener(listener: AnalyticsListener) {
        player?.addAnalyticsListener(listener)
    }

    fun removeAnalyticsListener(listener: AnalyticsListener) {
        player?.removeAnalyticsListener(listener)
    }

    fun addManifestDurationListener(listener: LongCallback) {
        manifestDurationListeners.add(listener)
    }

    fun removeManifestDurationListener(listener: LongCallback) {
        manifestDurationListeners.remove(listener)
    }

    override val bufferedPosition: Long? get() {
        return player?.bufferedPosition
    }

    /**
     * buildMediaSource runs even without a player, in which case this returns false and nothing is
     * prepared.
     */
    override fun setDataSource(description: DataSourceDescription, startTimeMs: Long?, playWhenReady: Boolean): Boolean {
        val mediaSource = buildMediaSource(description)

        player?.setMediaSource(mediaSource)
        // The seek happens after the source is set and before prepare(). A null start time keeps
        // the default position.
        startTimeMs?.let { seekToPosition(it) }
        // The flag is set before prepare, so playback starts as soon as the player is ready.
        player?.playWhenReady = playWhenReady
        player?.prepare()

        return player != null
    }

    /**
     * Only sets the flag; unlike play(), it never prepares.
     */
    override fun play(playWhenReady: Boolean) {
        player?.playWhenReady = playWhenReady
    }

    override val currentPosition: Long?
        get() {
            return player?.getCurrentPosition()
        }

    /**
     * C.TIME_UNSET and any other negative value are clamped to 0, and the same holds when there is
     * no player.
     */
    override val duration: Long?
        get() {
            return (player?.getDuration() ?: 0L).coerceAtLeast(0L)
        }

    /**
     * Only prepares, leaving playWhenReady as it is, so playback starts only if that flag is
     * already true.
     */
    fun play() {
        player?.prepare()
    }

    fun seekToDefaultPosition() {
        player?.seekToDefaultPosition()
    }

    fun pause() {
        player?.pause()
    }

    fun stop() {
        player?.stop()
    }

    /**
     * Returns null without a player and Unit otherwise.
     */
    fun seekToPosition(position: Long): Unit? {
        return player?.seekTo(position)
    }

    override fun seekTo(position: Long) {
        seekToPosition(position)
    }

    /**
     * Restores the last volume when [audible] is true, otherwise remembers it and silences the player.
     */
    fun setAudible(audible: Boolean) {
        // Without a player nothing changes, not even lastVolume. Example: at volume 0.6,
        // setAudible(false) stores 0.6 and sets 0, and setAudible(true) sets 0.6 again.
        player?.apply {
            if (audible) {
                this.volume = lastVolume
            } else {
                lastVolume = getVolume()
                this.volume = 0f
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        // When Util.SDK_INT is 24 or more, onStart normally creates the player; here it is only recreated
        // if none exists.
        if (Util.SDK_INT < 24 || player == null) {
            initializePlayer()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        if (Util.SDK_INT < 24) {
            release()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        if (Util.SDK_INT >= 24) {
            initializePlayer()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {
        if (Util.SDK_INT >= 24) {
            release()
        }
    }

    /**
     * Clears all listeners, detaches the ads loader and releases the player.
     */
    fun release() {
        // The sets are emptied before the player is released, so callbacks the player fires during
        // release reach no listeners.
        playbackStateListeners.clear()
        playWhenReadyListeners.clear()
        playbackErrorListeners.clear()
        volumeListeners.clear()
        trackListeners.clear()
        positionListeners.clear()
        positionTrackers.clear()
        manifestDurationListeners.clear()
        cuePointListeners.clear()

        if (analyticsListener != null) {
            throw NullPointerException()
        }

        // The ads loader is detached before the player it was following is released.
        adsLoader?.setPlayer(null)

        // A second release skips this block because player is already null. PLAYER_RELEASE fires
        // while the player is still usable.
        player?.let { currentPlayer ->
            if (::initializationListener.isInitialized) {
                initializationListener(InitializationEvent.PLAYER_RELEASE)
            }
            currentPlayer.removeListener(playerEventListener)
            currentPlayer.release()
            this.player = null
        }

        releaseDrmSession()
    }

    fun releaseDrmSession() {
        if (drmSession != null) {
            throw NullPointerException()
        }
    }

    /**
     * Returns sourceUri unchanged when no filter matches or when both inputs are null. dvr takes
     * precedence over startTime. Example: dvrSeconds 3600 yields dvr=3600000 once any old
     * startTime and dvr parameters are removed.
     */
    fun appendTimeshiftQuery(sourceUri: Uri, dvrSeconds: Long?, startTime: Date?): Uri {
        val matchingHosts = sourceUrlFilters?.filter {
            sourceUri.toString().contains(it, ignoreCase = true)
        }
        if (!matchingHosts.isNullOrEmpty()) {
            val startTimestamp = startTime?.toTimestamp()
            // dvr is converted to ms here only to choose the branch; the "dvr" branch computes its
            // value again from dvrSeconds.
            when (getTimeshiftParameter(dvrSeconds?.let { it * 1000 }, startTimestamp)) {
                "startTime" -> {
                    // Old timeshift parameters are removed first, so the URI ends up with exactly
                    // one of them.
                    val builder = sourceUri.withoutQueryParams("startTime", "dvr").buildUpon()
                    builder.appendQueryParameter("startTime", startTimestamp.toString())
                    return builder.build()
                }
                "dvr" -> {
                    val builder = sourceUri.withoutQueryParams("startTime", "dvr").buildUpon()
                    builder.appendQueryParameter("dvr", TimeUnit.SECONDS.toMillis(dvrSeconds!!).toString())
                    return builder.build()
                }
            }
        }
        return sourceUri
    }

    /**
     * When both arguments are null, the result matches neither branch of appendTimeshiftQuery,
     * which then returns the URI unchanged.
     */
    fun getTimeshiftParameter(dvr: Long?, startTime: Long?): String {
        return if (dvr != null) "dvr" else if (startTime != null) "startTime" else ""
    }

    /**
     * With indices, it pins that exact group and track. Without them, it only sets a preferred
     * language and leaves the choice to the selector.
     */
    private fun selectAudioTrack(audioTrackFormat: TrackFormat.AudioFormat) {
        if (audioTrackFormat.indices != null) {
            setTrackTypeOverride(audioTrackFormat, C.TRACK_TYPE_AUDIO)
        } else {
            val parameters = trackSelector.buildUponParameters()
            parameters.setPreferredAudioLanguage(audioTrackFormat.language)
            trackSelector.setParameters(parameters.build())
        }
    }

    /**
     * Text always goes through overrides; the empty text format clears them in
     * setTrackTypeOverride.
     */
    private fun selectTextTrack(textTrackFormat: TrackFormat.TextFormat) {
        setTrackTypeOverride(textTrackFormat, C.TRACK_TYPE_TEXT)
    }

    /**
     * Auto removes the bitrate cap, limits size to maxWidth by maxHeight, fits the viewport to the
     * display and may exceed the limits if nothing fits. A fixed format caps bitrate and size at
     * its own values, clears the viewport limits and forces the highest supported bitrate within
     * those caps.
     */
    private fun selectVideoTrack(videoTrackFormat: TrackFormat.VideoFormat) {
        val parameters = trackSelector.buildUponParameters()
        var autoSelect = false
        when (videoTrackFormat) {
            is TrackFormat.VideoFormat.AutoVideoFormat -> {
                parameters.setMaxVideoBitrate(Int.MAX_VALUE)
                parameters.setMaxVideoSize(videoTrackFormat.maxWidth, videoTrackFormat.maxHeight)
                parameters.setViewportSizeToPhysicalDisplaySize(context, true)
                autoSelect = true
            }
            else -> {
                parameters.setMaxVideoBitrate(videoTrackFormat.bitrate)
                parameters.setMaxVideoSize(videoTrackFormat.width, videoTrackFormat.height)
                parameters.clearViewportSizeConstraints()
            }
        }
        parameters.setExceedVideoConstraintsIfNecessary(autoSelect)
        parameters.setForceHighestSupportedBitrate(!autoSelect)
        trackSelector.setParameters(parameters.build())
    }

    /**
     * Returns after a warning if no track mapping exists yet. For each renderer of the requested
     * type it keeps the existing overrides, then either clears that renderer type for the empty
     * text format or sets the chosen group and track.
     */
    private fun setTrackTypeOverride(trackFormat: TrackFormat, trackType: Int) {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: run {
            PlayerLog.warn(
                "IxdaDorPlayer",
                "Tried to set track when no track selection is active"
            )
            return
        }

        val parameters = trackSelector.parameters
        val builder = parameters.buildUpon()

        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            val rendererType: Int = mappedTrackInfo.getRendererType(rendererIndex)
            if (rendererType == trackType) {
                // The builder already holds the overrides that are set.
                if (trackFormat is TrackFormat.TextFormat.EmptyTextFormat) {
                    builder.clearOverridesOfType(rendererType)
                } else if (trackFormat.indices != null) {
                    // indices holds the group index first and the track index second, both within
                    // this renderer's track groups.
                    val groupIndex: Int = trackFormat.indices!!.first
                    val trackIndex: Int = trackFormat.indices!!.second
                    builder.setOverrideForType(
                        TrackSelectionOverride(
                            mappedTrackInfo.getTrackGroups(rendererIndex).get(groupIndex),
                            listOf(trackIndex)
                        )
                    )
                }
            }
            trackSelector.setParameters(builder)
        }
    }

    /**
     * Lists compare by content, so an equal list from a later timeline update is ignored.
     */
    private fun updateCuePoints(startTimes: List<Int>) {
        if (cuePoints == startTimes) return
        cuePoints = startTimes
        cuePointListeners.forEach { it.accept(startTimes) }
    }
}
