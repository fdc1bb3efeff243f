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
import com.ixdador.player.extensions.removeQueryParameters
import app.player.callbacks.BooleanCallback
import app.player.error.ErrorEventListener
import app.player.callbacks.FloatCallback
import app.player.callbacks.IntegerListCallback
import app.player.callbacks.LongCallback
import app.player.callbacks.LongPairIntCallback
import app.player.callbacks.TrackFormatListCallback
import app.player.callbacks.TrackGroupCallback
import com.ixdador.player.lib.dash.CdnDashManifestParser
import app.player.error.ErrorCode
import com.ixdador.player.lib.error.PlaybackError
import com.ixdador.player.lib.error.PlaybackErrorAnalyticsListener
import app.player.error.PlaybackRetryPolicy
import app.player.core.playback.tracks.TrackFormat
import app.player.core.playback.tracks.TrackFormatsProvider
import com.ixdador.player.lib.tracker.PositionTracker
import player.progress.TrackerHolder
import com.ixdador.player.lib.utils.time.toTimestamp
import com.ixdador.player.util.DrmSchemeMapper
import com.ixdador.player.util.ExoPlayerMimeTypeMapper
import com.ixdador.player.util.Logger
import player.util2.StreamTypeResolver
import g.g.b.b.c3
import g.g.b.b.e2
import g.g.b.b.e4.d0
import g.g.b.b.e4.d1
import g.g.b.b.e4.i1.j_2
import g.g.b.b.e4.s0
import g.g.b.b.e4.v0
import g.g.b.b.g4.s
import g.g.b.b.h4.c0
import g.g.b.b.i4.r
import g.g.b.b.i4.v
import g.g.b.b.i4.x
import g.g.b.b.i4.y
import g.g.b.b.j4.n_2
import g.g.b.b.j4.p0
import g.g.b.b.v3.o1
import g.g.b.b.v3.p1
import g.g.b.b.y1
import g.g.b.b.y3.e0
import g.g.b.b.y3.h0
import g.g.b.b.y3.j0
import g.g.b.b.y3.o0
import java.util.ArrayList
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Wraps a player created in initializePlayer and dropped in release. Every release clears all
 * listener sets, so callers must register again after the player is recreated. When p0.a is below
 * 24 the player is created on resume and released on pause; otherwise this happens on start and
 * stop.
 */
@Suppress("TooManyFunctions")
class IxdaDorPlayer(
    private val context: Context,
    private val adsLoader: j_2? = null,
    private var loadErrorPolicy: c0? = null,
    private val userAgent: String = p0.k0(context.applicationContext, "video-sdk-client"),
    private val dataSourceFactory: r.a = y.a(context)
) : Player2, LifecycleObserver {

    private var analyticsListener: TrackerHolder? = null
    private var mediaSourceFactory: d0? = null

    enum class InitializationEvent {
        PLAYER_CREATED, PLAYER_RELEASE
    }

    companion object {
        /**
         * Shared by every instance. It stays null until applyConfig runs, and until then
         * appendTimeshiftQuery never rewrites a URI.
         */
        private var sourceUrlFilters: List<String>? = null

        fun applyConfig(config: PlayerConfig) {
            sourceUrlFilters = config.timeshiftHosts
        }
    }

    lateinit var initializationListener: (initializationEvent: InitializationEvent) -> Unit

    val hardwareDecoding = true

    var drmSession: n_2? = null

    private val trackSelector: s = s(context)

    private var player: e2? = null

    val exoPlayer: e2? get() = player

    private var periodStartTimesList: List<Int> = emptyList()

    /**
     * Sets, so adding the same listener twice registers it once.
     */
    private val playbackStateListeners = mutableSetOf<TrackGroupCallback>()
    private val playWhenReadyListeners = mutableSetOf<BooleanCallback>()
    private val playbackErrorListeners = mutableSetOf<ErrorEventListener>()
    private val trackListeners = mutableSetOf<TrackFormatListCallback>()
    private val volumeListeners = mutableSetOf<FloatCallback>()
    private val positionListeners = mutableSetOf<LongPairIntCallback>()
    private val positionTrackers = mutableSetOf<PositionTracker>()
    private val bufferedPositionListeners = mutableSetOf<LongCallback>()
    private val trackSelectionListeners = mutableSetOf<IntegerListCallback>()

    private var playbackState = Player2.PlayerState.IDLE
    /**
     * Starts at 1f, so unmuting before any mute restores full volume.
     */
    private var lastVolume = 1f

    fun addTrackListener(listener: TrackFormatListCallback) {
        trackListeners.add(listener)
    }

    fun removeTrackListener(listener: TrackFormatListCallback) {
        trackListeners.remove(listener)
    }

    /**
     * Returns the window start, the absolute position and the window end. A null position counts
     * as 0. Example: a window start of 10000 and a position of 2500 give 12500 as the second
     * value.
     */
    override val tracks: PlaybackWindow?
        get() {
            getCurrentWindow()?.let { window ->
                val windowStart = window.k
                return PlaybackWindow(
                    windowStart,
                    (currentPosition ?: 0L) + windowStart,
                    window.k + window.d(),
                    window.c()
                )
            }

            return null
        }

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
        val renderersFactory = DefaultRenderersFactory(context)
            .setEnableDecoderFallback(true)
        val loadControl = y1.a()
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
        val mediaSourceFactory = d0(dataSourceFactory).also {
            this.mediaSourceFactory = it
        }

        this.player = e2.b_2(
            context,
            renderersFactory,
            mediaSourceFactory,
            trackSelector,
            loadControl,
            x.m(context),
            p1(g.g.b.b.j4.h_2.a)
        ).i(2000L).h(4000L).a()

        player?.Z(PlaybackErrorAnalyticsListener(::onPlaybackError))
        // player was assigned just above, so the non-null assertion holds here.
        player?.T(TrackFormatsProvider(player!!, trackSelector) { trackFormats: List<TrackFormat> ->
            trackListeners.forEach { it(trackFormats) }
        })
        player?.T(playerEventListener)

        adsLoader?.b(player)

        // Each call registers a new volume listener, so calling attachEventListeners again doubles
        // the volume callbacks.
        attachEventListeners()
        // The listener may never be set. Every use checks isInitialized first, so an unset
        // listener just skips the event.
        if (::initializationListener.isInitialized) {
            initializationListener(InitializationEvent.PLAYER_CREATED)
        }
    }

    private fun onPlaybackError(playbackError: PlaybackError) {
        playbackErrorListeners.forEach { it.onPlaybackErrorEvent(playbackError) }
    }

    /**
     * Attaches a listener that forwards volume changes to the volume listeners.
     */
    fun attachEventListeners() {
        player?.T(object : c3.d_2 {
            override fun e0(volume: Float) {
                volumeListeners.forEach { listener -> listener(volume) }
            }
        })
    }

    /**
     * An event listener that reacts to certain player events.
     */
    private val playerEventListener: c3.d_2 = object : c3.d_2 {
        override fun F(timeline: Timeline, reason: Int) {
            // Empty timelines and a period index of -1 leave the stored start times untouched.
            if (!timeline.t()) {
                if (player?.currentPeriodIndex != -1) {
                    val period = timeline.getPeriod(player!!.currentPeriodIndex, Timeline.Period())
                    // Times in seconds; Long.MIN_VALUE is reported as -1.
                    val startTimes = mutableListOf<Int>()
                    for (i in 0 until period.e()) {
                        // Integer division drops the fraction, so 90500000 becomes 90.
                        startTimes += if (period.h(i) == Long.MIN_VALUE) {
                            -1
                        } else {
                            (period.h(i) / 1000000).toInt()
                        }
                    }
                    updatePeriodStartTimes(startTimes)
                }
            }
        }

        override fun H(state: Int) {
            // Codes outside 1 to 4 leave the state unchanged. Code 3 is split into PLAYING or
            // PAUSED.
            when (state) {
                1 -> {
                    setPlaybackState(Player2.PlayerState.IDLE)
                }
                2 -> {
                    setPlaybackState(Player2.PlayerState.BUFFERING)
                }
                3 -> {
                    setPlaybackState(if (player!!.H()) Player2.PlayerState.PLAYING else Player2.PlayerState.PAUSED)
                }
                4 -> {
                    setPlaybackState(Player2.PlayerState.ENDED)
                }
            }
        }

        // Keeps PLAYING and PAUSED in step when the flag changes during state 3. In other states
        // only the listeners are told.
        override fun k0(playWhenReady: Boolean, reason: Int) {
            if (player!!.getPlaybackState() == 3) {
                setPlaybackState(if (playWhenReady) Player2.PlayerState.PLAYING else Player2.PlayerState.PAUSED)
            }
            playWhenReadyListeners.forEach { listener -> listener(playWhenReady) }
        }

        override fun y(
            oldPosition: c3.e_2,
            newPosition: c3.e_2,
            reason: Int
        ) {
            positionTrackers.forEach { _ ->
                if (analyticsListener != null) {
                    throw NullPointerException()
                }
            }
            positionListeners.forEach { it(oldPosition.i, newPosition.i, reason) }
        }
    }

    /**
     * The DRM configuration is always attached to the item, even without a license URI. The
     * session manager is replaced only when drmUri is not Uri.EMPTY. A live delay marked as an
     * override goes into the item's live configuration; otherwise only DASH applies it, in
     * createMediaSourceFactory.
     */
    private fun createMediaSource(
        description: DataSourceDescription
    ): g.g.b.b.e4.o0 {
        val videoMimeType = StreamTypeResolver.resolve(description.sourceUri, description.mimeType)

        val mediaSourceFactory: g.g.b.b.e4.o0.a = createMediaSourceFactory(
            videoMimeType,
            description
        )

        // The timeshift query must be added before the item is built, because the item takes this
        // URI.
        val parseUri =
            appendTimeshiftQuery(
                description.sourceUri,
                description.dvrSeconds,
                description.startTime
            )

        val drmConfiguration =
            MediaItem.DrmConfiguration.Builder(DrmSchemeMapper.mapDrmSchemeToUuid(description.drmScheme))
                .setKeySetId(description.drmKeySetId)
                .build()

        val mediaItem = MediaItem.Builder()
            .setUri(parseUri)
            .setMimeType(ExoPlayerMimeTypeMapper.mapToExoMimeType(videoMimeType))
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
                description.liveDelay?.let { (liveDelay, liveDelayOverride) ->
                    if (liveDelayOverride)
                        setLiveConfiguration(
                            MediaItem.LiveConfiguration.Builder().setTargetOffsetMs(liveDelay)
                                .build()
                        )
                }
            }
            .build()

        if (description.drmUri != Uri.EMPTY) {
            val drmSessionManager =
                buildDrmSessionManager(
                    description.drmUri,
                    description.drmScheme,
                    description.drmMultiSession,
                    description.drmLicenseRequestHeaders
                )

            // Without a license URI the factory keeps its default DRM handling.
            mediaSourceFactory.c { drmSessionManager }
        }

        return mediaSourceFactory.createMediaSource(mediaItem)
    }

    fun createExternalSubtitleSources(
        sources: Map<String, Uri>,
        mimeType: DataSourceDescription.SubtitleType
    ): List<g.g.b.b.e4.o0> {
        val extSubtitleSources = ArrayList<g.g.b.b.e4.o0>(sources.size)
        sources.forEach {
            extSubtitleSources.add(
                d1.b_2(dataSourceFactory).a(
                    MediaItem.k_2
                        .a(it.value)
                        .k(it.key)
                        .l(ExoPlayerMimeTypeMapper.mapSubtitleToExoMimeType(mimeType)).i(),
                    C.TIME_UNSET
                )
            )
        }
        return extSubtitleSources
    }

    private fun createMediaSourceFactory(
        videoMimeType: DataSourceDescription.StreamType,
        description: DataSourceDescription
    ): g.g.b.b.e4.o0.a {
        // The when is exhaustive over StreamType, so a new stream type fails to compile until it
        // is handled here.
        return when (videoMimeType) {
            DataSourceDescription.StreamType.MP4 -> {
                v0.b_2(dataSourceFactory)
            }
            DataSourceDescription.StreamType.DASH -> {
                DashMediaSource.Factory(
                    dataSourceFactory
                ).apply {
                    description.liveDelay?.let { (liveDelay, liveDelayOverride) ->
                        if (!liveDelayOverride) {
                            g(liveDelay)
                        }
                    }

                    // The parser reports a time through onDashManifestProcessed, which forwards it
                    // to the buffered-position listeners.
                    i(CdnDashManifestParser(description.manifestFilter, ::onDashManifestProcessed))

                    d(PlaybackRetryPolicy())
                }
            }
            DataSourceDescription.StreamType.HLS -> {
                HlsMediaSource.Factory(dataSourceFactory).apply {
                    f(true)
                    d(PlaybackRetryPolicy())
                }
            }
        }
    }

    fun buildMediaSource(
        description: DataSourceDescription
    ): g.g.b.b.e4.o0 {
        // Ads are wrapped first and subtitles merged around the result, so the subtitle sources
        // sit alongside the ads-wrapped source.
        var mediaSource = createMediaSource(description)

        // Wraps the content source in an ads source when an ad tag is present.
        description.adTagUri?.let { adTagUri ->
            val adTagDataSpec = v.b_2()
                .setUri(adTagUri)
                .setHttpRequestHeaders(description.drmLicenseRequestHeaders ?: emptyMap())
                .build()
            // Wrapping needs both adsLoader and loadErrorPolicy; otherwise adTagUri only affects
            // the item's ads configuration. mediaSourceFactory is set in initializePlayer, so this
            // path needs the player to have been initialized. The ad tag request reuses the DRM
            // license headers.
            mediaSource = if (adsLoader != null && loadErrorPolicy != null) {
                g.g.b.b.e4.i1.k_2(
                    mediaSource,
                    adTagDataSpec,
                    adTagUri,
                    mediaSourceFactory!!,
                    adsLoader,
                    loadErrorPolicy!!
                )
            } else {
                mediaSource
            }
        }

        // An empty subtitle map returns the source unwrapped.
        if (description.subtitles.isNotEmpty()) {
            val subtitleSources = createExternalSubtitleSources(
                description.subtitles,
                description.subtitleMimeType
            )
            return s0(mediaSource, *subtitleSources.toTypedArray())
        }

        return mediaSource
    }

    fun createMediaDrm(uuid: UUID): h0 {
        try {
            return j0.newInstance(uuid).apply {
                if (!hardwareDecoding) {
                    // On some devices with ClearKey materials it causes
                    // "IllegalArgumentException: Failed to set property"
                    try {
                        setPropertyString("securityLevel", "L3")
                    } catch (exception: Exception) {
                        Logger.w("IxdaDorPlayer", "Failed to force software decoding")
                    }
                }
            }
        } catch (e: o0) {
            // A failure is reported as UNSUPPORTED_DRM to the error listeners, and e0() is
            // returned instead of the exception propagating.
            onPlaybackError(
                PlaybackError(
                    ErrorCode.UNSUPPORTED_DRM,
                    true,
                    false,
                    null,
                    e
                )
            )
        }
        return e0()
    }

    fun buildDrmSessionManager(
        drm: Uri,
        drmScheme: DataSourceDescription.DrmScheme,
        drmMultiSession: Boolean,
        drmRequestHeaders: Map<String, String>?
    ): g.g.b.b.y3.a0 {
        // The true flag makes the callback always use the drm URI, even when the content names its
        // own license URL. Null headers add no request properties.
        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(
                DrmSchemeMapper.mapDrmSchemeToUuid(drmScheme)
            ) { createMediaDrm(it) }
            .setMultiSession(drmMultiSession)
            .build(
                HttpMediaDrmCallback(
                    drm.toString(),
                    true,
                    DefaultHttpDataSource.Factory().setUserAgent(userAgent)
                ).apply {
                    drmRequestHeaders?.forEach { (key, value) -> setKeyRequestProperty(key, value) }
                }
            )
    }

    private fun onDashManifestProcessed(time: Long) {
        bufferedPositionListeners.forEach { it(time) }
    }

    fun selectTrack(selectedTrack: TrackFormat) {
        when (selectedTrack) {
            is TrackFormat.VideoFormat -> selectVideoTrack(selectedTrack)
            is TrackFormat.AudioFormat -> selectAudioTrack(selectedTrack)
            is TrackFormat.TextFormat -> selectTextTrack(selectedTrack)
        }
    }

    fun addTrackSelectionListener(listener: IntegerListCallback) {
        trackSelectionListeners.add(listener)
    }

    fun removeTrackSelectionListener(listener: IntegerListCallback) {
        trackSelectionListeners.remove(listener)
    }

    /**
     * Whether playback should proceed when ready, or null without a player.
     */
    fun getPlayWhenReady(): Boolean? {
        return player?.H()
    }

    /**
     * Returns the [Player2.PlayerState] that indicates the current playback state.
     */
    fun getPlayerState(): Player2.PlayerState {
        return playbackState
    }

    /**
     * Repeated states are dropped, so listeners only see transitions.
     */
    private fun setPlaybackState(playerState: Player2.PlayerState) {
        if (this.playbackState == playerState) {
            return
        }

        this.playbackState = playerState
        playbackStateListeners.forEach { it.onPlaybackStateChanged(playerState) }
    }

    fun getContentPositionMs(): Long? {
        // Negative values become 0, and without a player this returns 0 rather than null.
        return (player?.K() ?: 0L).coerceAtLeast(0L)
    }

    fun getWindowDurationMs(): Long? {
        return player?.S()
    }

    fun getCurrentWindow(): Timeline.d_2? {
        return player?.y()?.let { tl ->
            player?.W()?.takeIf {
                // Rejects -1 and indices outside the timeline. The same currentWindow instance is
                // passed on every call.
                it >= 0 && it < tl.s()
            }?.let { index -> tl.getWindow(index, currentWindow) }
        }
    }

    private val currentWindow = Timeline.d_2()

    fun isAudible(): Boolean {
        // Without a player this counts as audible.
        return player == null || player!!.getVolume() > 0f
    }

    fun isLoading(): Boolean? {
        return player?.f()
    }

    fun isPlayingAd(): Boolean {
        return player?.f0() ?: false
    }

    fun hasMediaItem(): Boolean {
        // Without a player this returns true, since null differs from -1.
        return player?.W() != -1
    }

    fun removePlaybackStateListener(listener: TrackGroupCallback) {
        playbackStateListeners.remove(listener)
    }

    fun addPlaybackStateListener(listener: TrackGroupCallback) {
        playbackStateListeners.add(listener)
    }

    fun removePlaybackErrorListener(listener: ErrorEventListener) {
        playbackErrorListeners.remove(listener)
    }

    fun addPlaybackErrorListener(listener: ErrorEventListener) {
        playbackErrorListeners.add(listener)
    }

    fun addAnalyticsListener(listener: o1) {
        player?.Z(listener)
    }

    fun removeAnalyticsListener(listener: o1) {
        player?.Q(listener)
    }

    fun addBufferedPositionListener(listener: LongCallback) {
        bufferedPositionListeners.add(listener)
    }

    fun removeBufferedPositionListener(listener: LongCallback) {
        bufferedPositionListeners.remove(listener)
    }

    override fun getBufferedPosition(): Long? {
        return player?.getBufferedPosition()
    }

    override fun setDataSource(description: DataSourceDescription, startTimeMs: Long?, playWhenReady: Boolean): Boolean {
        val mediaSource = buildMediaSource(description)

        player?.a(mediaSource)
        // The seek happens after the source is set and before c(). A null start time keeps the
        // default position.
        startTimeMs?.let { seekToPosition(it) }
        player?.c()

        return false
    }

    override fun play(playWhenReady: Boolean) {
        player?.q(playWhenReady)
    }

    override val currentPosition: Long?
        get() {
            return player?.getCurrentPosition()
        }

    override val duration: Long?
        get() {
            // Negative durations are reported as 0, and without a player this is 0 rather than
            // null.
            return (player?.getDuration() ?: 0L).coerceAtLeast(0L)
        }

    fun play() {
        player?.c()
    }

    fun seekToDefaultPosition() {
        player?.l()
    }

    fun pause() {
        player?.pause()
    }

    fun stop() {
        player?.stop()
    }

    fun seekToPosition(position: Long): Unit? {
        return player?.seekTo(position)
    }

    override fun seekTo(position: Long) {
        seekToPosition(position)
    }

    /**
     * Restores the last volume when [audible] is true, otherwise remembers it and silences the player.
     */
    fun setMuted(audible: Boolean) {
        // Without a player nothing changes and lastVolume is not updated.
        player?.apply {
            if (audible) {
                this.e(lastVolume)
            } else {
                lastVolume = getVolume()
                this.e(0f)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        // When p0.a is 24 or more, onStart normally creates the player; here it is only recreated
        // if none exists.
        if (p0.a < 24 || player == null) {
            initializePlayer()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        if (p0.a < 24) {
            release()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        if (p0.a >= 24) {
            initializePlayer()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {
        if (p0.a >= 24) {
            release()
        }
    }

    /**
     * Clears all listeners, detaches the ads loader and releases the player.
     */
    fun release() {
        // Listeners are cleared before the player is released, so no callbacks reach them during
        // release. initializationListener is kept and still receives PLAYER_RELEASE.
        playbackStateListeners.clear()
        playWhenReadyListeners.clear()
        playbackErrorListeners.clear()
        volumeListeners.clear()
        trackListeners.clear()
        positionListeners.clear()
        positionTrackers.clear()
        bufferedPositionListeners.clear()
        trackSelectionListeners.clear()

        if (analyticsListener != null) {
            throw NullPointerException()
        }

        // The ads loader is detached before the player it was given is released.
        adsLoader?.b(null)

        player?.let { currentPlayer ->
            if (::initializationListener.isInitialized) {
                initializationListener(InitializationEvent.PLAYER_RELEASE)
            }
            currentPlayer.j(playerEventListener)
            currentPlayer.release()
            // Later calls become no-ops through the safe calls on player.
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
     * The URI is rewritten only if it contains one of the configured hosts, matched as a
     * case-insensitive substring anywhere in the URI. dvr wins over startTime. Existing startTime
     * and dvr parameters are removed first, so only one of them remains. With dvrSeconds 30 the
     * result carries dvr=30000. With neither value set, or no matching host, the URI is returned
     * unchanged.
     */
    fun appendTimeshiftQuery(sourceUri: Uri, dvrSeconds: Long?, startTime: Date?): Uri {
        val matchingHosts = sourceUrlFilters?.filter {
            sourceUri.toString().contains(it, ignoreCase = true)
        }
        if (!matchingHosts.isNullOrEmpty()) {
            val startTimestamp = startTime?.toTimestamp()
            // The dvr value is multiplied by 1000 here, but only whether it is null decides the
            // branch. The appended value is recomputed from dvrSeconds below.
            when (getTimeshiftParameter(dvrSeconds?.let { it * 1000 }, startTimestamp)) {
                "startTime" -> {
                    val builder = sourceUri.removeQueryParameters("startTime", "dvr").buildUpon()
                    builder.appendQueryParameter("startTime", startTimestamp.toString())
                    return builder.build()
                }
                "dvr" -> {
                    val builder = sourceUri.removeQueryParameters("startTime", "dvr").buildUpon()
                    builder.appendQueryParameter("dvr", TimeUnit.SECONDS.toMillis(dvrSeconds!!).toString())
                    return builder.build()
                }
            }
        }
        return sourceUri
    }

    /**
     * An empty string means neither value is set, and appendTimeshiftQuery then matches no branch.
     */
    fun getTimeshiftParameter(dvr: Long?, startTime: Long?): String {
        return if (dvr != null) "dvr" else if (startTime != null) "startTime" else ""
    }

    private fun selectAudioTrack(audioTrackFormat: TrackFormat.AudioFormat) {
        // With indexes the exact track is forced; without them only a preferred language is set.
        if (audioTrackFormat.indexes != null) {
            setTrackTypeOverride(audioTrackFormat, C.TRACK_TYPE_AUDIO)
        } else {
            val parameters = trackSelector.buildUponParameters()
            parameters.A0(audioTrackFormat.language)
            trackSelector.h(parameters.z())
        }
    }

    private fun selectTextTrack(textTrackFormat: TrackFormat.TextFormat) {
        setTrackTypeOverride(textTrackFormat, C.TRACK_TYPE_TEXT)
    }

    /**
     * The auto format lifts the bitrate cap to Int.MAX_VALUE and keeps only the size limit. A
     * fixed format caps bitrate and size to that track's values.
     */
    private fun selectVideoTrack(videoTrackFormat: TrackFormat.VideoFormat) {
        val parameters = trackSelector.buildUponParameters()
        var autoSelect = false
        when (videoTrackFormat) {
            is TrackFormat.VideoFormat.AutoVideoFormat -> {
                parameters.y0(Int.MAX_VALUE)
                parameters.z0(videoTrackFormat.maxVideoWidth, videoTrackFormat.maxVideoHeight)
                parameters.O(context, true)
                autoSelect = true
            }
            else -> {
                parameters.y0(videoTrackFormat.bitrate)
                parameters.z0(videoTrackFormat.width, videoTrackFormat.height)
                parameters.f0()
            }
        }
        parameters.q0(autoSelect)
        parameters.x0(!autoSelect)
        trackSelector.h(parameters.z())
    }

    /**
     * Returns after a warning if no track mapping exists yet. For each renderer of the requested
     * type it copies the existing overrides, then either clears that renderer type for the empty
     * text format or sets the chosen group and track.
     */
    private fun setTrackTypeOverride(trackFormat: TrackFormat, trackType: Int) {
        val mappedTrackInfo = trackSelector.k() ?: run {
            Logger.w(
                "IxdaDorPlayer",
                "Tried to set track when no track selection is active"
            )
            return
        }

        val parameters = trackSelector.parameters
        val builder = parameters.buildUpon()

        for (rendererIndex in 0 until mappedTrackInfo.d()) {
            val rendererType: Int = mappedTrackInfo.e(rendererIndex)
            val currentOverrides = trackSelector.parameters.trackSelectionOverrides
            if (rendererType == trackType) {
                // Keep the overrides that are already set.
                val override = g.g.b.b.g4.z.b_2()
                currentOverrides.asList().forEach { override.a(it) }
                if (trackFormat is TrackFormat.TextFormat.EmptyTextFormat) {
                    override.c(rendererType)
                } else if (trackFormat.indexes != null) {
                    // The first index is the group, the second is the track within that group.
                    val groupIndex: Int = trackFormat.indexes!!.first
                    val trackIndex: Int = trackFormat.indexes!!.second
                    override.d(
                        g.g.b.b.g4.z.c_2(
                            mappedTrackInfo.f(rendererIndex).a(groupIndex),
                            listOf(trackIndex)
                        )
                    )
                }

                builder.M(override.b())
            }
            trackSelector.V(builder)
        }
    }

    /**
     * Lists are compared by content, so an unchanged timeline notifies no one.
     */
    private fun updatePeriodStartTimes(startTimes: List<Int>) {
        if (periodStartTimesList == startTimes) return
        periodStartTimesList = startTimes
        trackSelectionListeners.forEach { it(startTimes) }
    }
}
