/*
 * Shows video, audio and subtitle tracks in three wrappers, each pairing a header with a list
 * whose adapter sends item clicks to onTrackItemClickCallback. After setPlayer registers
 * trackFormatsListener, each track list the player reports goes through trackFormatItemMapper. The
 * result is split by TrackFormat subtype and submitted to the matching adapter. The layout must be
 * inflated before initViews looks up the wrappers, and initViews must run before applyAttributes
 * writes header labels. The styling functions cast the current adapters to TrackSelectionAdapter,
 * the type setupAdapters installs by default.
 */
package com.ixdador.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import app.player.callbacks.TrackFormatListCallback
import app.player.core.playback.tracks.TrackFormat
import com.ixdador.player.lib.IxdaDorPlayer
import player.util.trackLabel
import com.ixdador.ui.R
import com.ixdador.ui.widget.RippleImageButton
import player.settings.BaseTrackAdapter
import player.settings.TrackSelectionAdapter

class PlayerSettingsView : FrameLayout {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Order matters here: rootView must exist for the lookups in initViews, and the lateinit
     * wrappers must be assigned before applyAttributes sets their header text, or reading them
     * would throw.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs) {
        rootView = LayoutInflater.from(context).inflate(R.layout.player_settings_view, this)
        initViews()
        applyAttributes(attrs)
    }

    /**
     * Player instance. Listens to track changes internally and
     * sets track formats on adapter.
     */
    private var player: IxdaDorPlayer? = null

    /**
     * The listener is taken off any previous player. Removing it from the new player before adding
     * it means calling this again with the same player does not register it twice.
     */
    fun setPlayer(player: IxdaDorPlayer) {
        if (this.player != player) {
            this.player?.removeTrackListener(trackFormatsListener)
            this.player = player
        }
        if (this.player != null) {
            player.removeTrackListener(trackFormatsListener)
        }
        this.player?.addTrackListener(trackFormatsListener)
    }

    private lateinit var videoWrapper: HeaderRecyclerViewWrapper
    private lateinit var audioWrapper: HeaderRecyclerViewWrapper
    private lateinit var subtitleWrapper: HeaderRecyclerViewWrapper
    private lateinit var closeButton: RippleImageButton

    /**
     * Function called every time media format is changed.
     * Pass a custom item mapper to specify custom labels for
     * subtitles/audio/tracks.
     *
     * This is the place where you can filter out tracks you
     * want to display.
     */
    var trackFormatItemMapper: ((List<TrackFormat>) -> List<Pair<String, TrackFormat>>)? = null
        get() = field ?: { tracks ->
            tracks.map { format -> format.trackLabel(context) to format }
        }
        set(value) {
            // Reading the mapper never yields null, because the getter falls back to labelling
            // each format with trackLabel. Setting it replaces all three adapters with new ones,
            // which get tracks on the next listener callback.
            field = value
            setupAdapters()
        }

    /**
     * Reading this never yields null: with nothing set, a close click hides this view with GONE.
     */
    var onCloseButtonClickCallback: (() -> Unit)? = null
        get() = field ?: { visibility = View.GONE }

    /**
     * Defaults to asking the current player to select the clicked track; with no player set, a
     * click does nothing.
     */
    var onTrackItemClickCallback: ((TrackFormat) -> Unit)? = null
        get() = field ?: { clickedTrack -> player?.selectTrack(clickedTrack) }

    private val rootView: View
    /**
     * Created once and kept, so the same instance can be removed from a player in setPlayer.
     */
    private val trackFormatsListener = TrackFormatListCallback { trackFormats ->
        distributeTracks(trackFormats)
    }

    private fun initViews() = with(rootView) {
        videoWrapper = findViewById(R.id.videoTrackList)
        audioWrapper = findViewById(R.id.audioTrackList)
        subtitleWrapper = findViewById(R.id.subtitlesTrackList)
        closeButton = findViewById(R.id.closeSettings)
        closeButton.setOnClickListener { onCloseButtonClicked(it) }
        setupAdapters()
    }

    /**
     * With no attributes the headers are left untouched; otherwise each label falls back to its
     * string resource when the XML does not set it.
     */
    private fun applyAttributes(attrs: AttributeSet?) {
        if (attrs == null) return
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.SettingsView, 0, 0)

        val videoPickerLabel = attributes.getString(R.styleable.SettingsView_videoPickerLabel)
            ?: context.getString(R.string.settings_videoPickerLabel)
        val audioPickerLabel = attributes.getString(R.styleable.SettingsView_audioPickerLabel)
            ?: context.getString(R.string.settings_audioPickerLabel)
        val textPickerLabel = attributes.getString(R.styleable.SettingsView_textPickerLabel)
            ?: context.getString(R.string.settings_textPickerLabel)

        videoWrapper.header.text = videoPickerLabel
        audioWrapper.header.text = audioPickerLabel
        subtitleWrapper.header.text = textPickerLabel

        // Releases the TypedArray only after all three labels have been read.
        attributes.recycle()
    }

    /**
     * Each list gets its own LinearLayoutManager. With no adapter passed, each also gets its own
     * TrackSelectionAdapter, whose click handler reads onTrackItemClickCallback at click time, so
     * later changes to the callback take effect.
     */
    private fun setupAdapters(adapter: BaseTrackAdapter<*>? = null) = with(rootView) {
        listOf(videoWrapper, audioWrapper, subtitleWrapper).forEach {
            it.recyclerView.apply {
                layoutManager = LinearLayoutManager(context)
                this.adapter = adapter ?: TrackSelectionAdapter { clickedTrackFormat ->
                    onTrackItemClickCallback?.invoke(clickedTrackFormat)
                }
            }
        }
    }

    private fun onCloseButtonClicked(view: View) {
        onCloseButtonClickCallback?.invoke()
    }

    /**
     * Separates provided list of [TrackFormat]s into their respective types and passes them to
     * correct adapters, after applying [trackFormatItemMapper] to them.
     *
     * Tracks are mapped to the video, audio and subtitles lists by their [TrackFormat] subtype.
     */
    private fun distributeTracks(trackFormats: List<TrackFormat>) {
        // The mapper getter always returns a function, so this chain always runs. Example: a
        // mapped list holding two audio pairs and one text pair submits an empty list to video,
        // both audio pairs to audio and the text pair to subtitles.
        trackFormatItemMapper
            ?.invoke(trackFormats)
            ?.also {
                (videoWrapper.recyclerView.adapter as BaseTrackAdapter<*>)
                    .submitTrackList(
                        it.filter { pair -> pair.second is TrackFormat.VideoFormat }
                    )
                (audioWrapper.recyclerView.adapter as BaseTrackAdapter<*>)
                    .submitTrackList(
                        it.filter { pair -> pair.second is TrackFormat.AudioFormat }
                    )
                (subtitleWrapper.recyclerView.adapter as BaseTrackAdapter<*>)
                    .submitTrackList(
                        it.filter { pair -> pair.second is TrackFormat.TextFormat }
                    )
            }
    }

    ///////////////////////////////////
    // Styling functions
    //////////////////////////////////
    /**
     * Programmatically set headers text.
     *
     * This can be used to change the texts on the runtime.
     * @see [setHeadersColor], [setSelectionIconColor], [setCloseIconColor], [setAdapterStyle]
     */
    fun setHeaderTitles(videoText: String, audioText: String, subtitleText: String) = with(this) {
        videoWrapper.header.text = videoText
        audioWrapper.header.text = audioText
        subtitleWrapper.header.text = subtitleText
    }

    /**
     * Change style of items in the list.
     */
    fun setAdapterStyle(@ColorInt normalColor: Int, @ColorInt highlightColor: Int) = with(this) {
        // The cast holds only while the adapters are the TrackSelectionAdapter instances that
        // setupAdapters installs by default.
        listOf(videoWrapper, audioWrapper, subtitleWrapper).forEach {
            (it.recyclerView.adapter as TrackSelectionAdapter).apply {
                defaultTextColor = normalColor
                selectedColor = highlightColor
            }
        }
    }

    fun setSubtitleVisible(isVisible: Boolean) = with(subtitleWrapper) {
        // Only the subtitle wrapper is affected; GONE also releases its layout space.
        isVisible.let { visibility = if (it) View.VISIBLE else View.GONE }
    }

    /**
     * Programmatically set [closeButton] tint color.
     */
    fun setCloseIconColor(@ColorInt tintColor: Int) = with(this) {
        closeButton.setTintColor(tintColor)
    }

    /**
     * Change headers text color.
     */
    fun setHeadersColor(@ColorInt headerColor: Int) = with(this) {
        videoWrapper.setHeaderColor(headerColor)
        audioWrapper.setHeaderColor(headerColor)
        subtitleWrapper.setHeaderColor(headerColor)
    }

    /**
     * Change tint color for selected item
     */
    fun setSelectionIconColor(@ColorInt tintColor: Int) = with(this) {
        listOf(videoWrapper, audioWrapper, subtitleWrapper).forEach {
            (it.recyclerView.adapter as TrackSelectionAdapter).apply {
                this.tintColor = tintColor
            }
        }
    }

    /**
     * Stop touch events from propagating under the view
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning true also claims the whole gesture, so its later events are delivered here
        // too.
        return true
    }
}
