package app.ads.events

import android.content.Context
import androidx.lifecycle.LiveData
import app.config.LanguageConfig
import app.language.selection.AudioLanguageSaver
import app.language.selection.LanguageSelector
import app.language.selection.SubtitleLanguageSaver
import app.playback.media.describeTrack
import app.playback.media.selectBestTracks
import app.viewmodel.BaseViewModel
import app.lifecycle.w
import com.ixdador.player.lib.IxdaDorPlayer
import com.ixdador.ui.view.PlaybackView
import i.b.w.b_2
import app.player.core.playback.tracks.TrackFormat
import tracking.log.logIfPresent

/**
 * Holds the chosen audio, subtitle and quality tracks. Audio tracks are keyed by their bitrate
 * value and subtitle tracks by their height value; these keys are what gets matched and saved.
 */
class TrackSelectionViewModel(
    private val getPlayerSettingsLanguagesUseCase: LanguageSelector,
    private val setAudioLanguageUseCase: AudioLanguageSaver,
    private val setSubtitlesLanguageUseCase: SubtitleLanguageSaver,
) : BaseViewModel() {

    private val subtitleTrackMutable = w<TrackFormat.TextFormat>()
    val subtitleTrack: LiveData<TrackFormat.TextFormat> = subtitleTrackMutable

    private val audioTrackMutable = w<TrackFormat.AudioFormat>()
    val audioTrack: LiveData<TrackFormat.AudioFormat> = audioTrackMutable

    private val qualityTrackMutable = w<TrackFormat.VideoFormat>()
    val qualityTrack: LiveData<TrackFormat.VideoFormat> = qualityTrackMutable

    /**
     * Stays empty until a subtitle track is selected or reported as selected. While empty,
     * createSubtitleTrack falls back to its default.
     */
    private var preferredSubtitleLanguage: String = ""

    val hasMultipleSubtitles = w<Boolean>()
    val subtitlesEnabled = w<Boolean>()
    val hasMultipleAudio = w<Boolean>()

    /**
     * Set by the first usable track list. Later track lists only refresh
     * preferredSubtitleLanguage.
     */
    private var tracksInitialized: Boolean = false

    fun setHasMultipleSubtitles(hasMSubs: Boolean) {
        hasMultipleSubtitles.l(hasMSubs)
    }

    fun setHasMultipleAudio(hasMAudio: Boolean) {
        hasMultipleAudio.l(hasMAudio)
    }

    /**
     * A user click saves the choice to the backend and then emits a change event. Nothing is
     * registered when playbackView is null.
     */
    fun setupTrackItemClicks(playbackView: PlaybackView?, playerStateSubject: b_2<Pair<PlayerEvent, Any?>>) {
        playbackView?.setTrackItemClickListener {
            selectTrack(it, notifyBackend = true)
            notifyTrackSelectedStatic(this, it, playerStateSubject)
        }
    }

    fun setupTrackFormatMapper(context: Context, playbackView: PlaybackView, languageConfig: LanguageConfig?) {
        playbackView.setTrackFormatItemMapper(
            TrackFormatMapper(context, languageConfig)
        )
    }

    /**
     * Only audio and text tracks emit an event. Video tracks fall through without one.
     */
    fun emitTrackChanged(tracks: TrackFormat, playerStateSubject: b_2<Pair<PlayerEvent, Any?>>) =
        when (tracks) {
            is TrackFormat.AudioFormat -> {
                playerStateSubject.e(PlayerEvent.AUDIO_CHANGED to tracks.height)
            }
            is TrackFormat.TextFormat -> {
                playerStateSubject.e(PlayerEvent.SUBTITLES_CHANGED to tracks.height)
            }
            else -> {
            }
        }

    fun createSubtitleTrack(subtitlesEnabled: Boolean): TrackFormat {
        return when (subtitlesEnabled) {
            // Falls back to Polish when no preferred subtitle language is known yet
            true -> TrackFormat.TextFormat.LabeledTextFormat(null, preferredSubtitleLanguage.ifEmpty { "pl" })
            else -> TrackFormat.TextFormat.EmptyTextFormat()
        }
    }

    fun loadTrackLanguages(
        audioTracks: List<TrackFormat.AudioFormat>,
        textTracks: List<TrackFormat.TextFormat>,
        playerStateSubject: b_2<Pair<PlayerEvent, Any?>>
    ) {
        // These are the same bitrate and height keys that selectTrack saves, so stored choices can
        // match them later.
        val audioTrackLanguages = audioTracks.map { it.bitrate }
        val subtitlesLanguages = textTracks.map { it.height }
        val disposable = getPlayerSettingsLanguagesUseCase.selectLanguages(
            audioTrackLanguages,
            subtitlesLanguages
        ).b(
            { languages -> onLanguageSettingsLoaded(audioTracks, textTracks, this, playerStateSubject, languages) },
            { error -> onLanguageSettingsError(error) }
        )
        i.b.u.a.a(disposable, disposables)
    }

    /**
     * Returns whether a player was present to register the track callback on.
     */
    fun bindPlayerTracks(player: IxdaDorPlayer?, playerStateSubject: b_2<Pair<PlayerEvent, Any?>>): Boolean {
        player?.B { tracks ->
            onTrackFormatsReceived(player, this, playerStateSubject, tracks)
        }
        return player != null
    }

    /**
     * notifyBackend is false when restoring saved choices, so a restore never writes the same
     * value back.
     */
    fun selectTrack(track: TrackFormat, notifyBackend: Boolean) {
        when (track) {
            is TrackFormat.VideoFormat -> qualityTrackMutable.l(track)
            is TrackFormat.AudioFormat -> {
                audioTrackMutable.l(track)
                if (notifyBackend) {
                    setAudioLanguageUseCase.saveAudioLanguage(track.bitrate).logIfPresent()
                }
            }
            is TrackFormat.TextFormat -> {
                // Kept so that createSubtitleTrack(true) can bring back the same subtitle later.
                preferredSubtitleLanguage = track.height
                subtitleTrackMutable.l(track)
                if (notifyBackend) {
                    setSubtitlesLanguageUseCase.saveSubtitleLanguage(track.height).logIfPresent()
                }
                // Subtitles count as enabled only when the selected track's height is non-empty.
                subtitlesEnabled.l(track.height.isNotEmpty())
            }
        }
    }

    fun setTracksInitialized(tracksInitialized: Boolean) {
        this.tracksInitialized = tracksInitialized
    }

    /**
     * If no supported labeled text track is selected, the previous preferred value is kept.
     */
    fun updatePreferredLanguage(tracks: List<TrackFormat>) {
        tracks
            .filter {
                it.isSupported()
            }
            .filterIsInstance<TrackFormat.TextFormat.LabeledTextFormat>()
            .firstOrNull {
                it.isSelected()
            }?.let { preferredTrack ->
                preferredSubtitleLanguage = preferredTrack.height
            }
    }

    companion object {

        private fun onTrackFormatsReceived(
            player: IxdaDorPlayer,
            viewModel: TrackSelectionViewModel,
            playerStateSubject: b_2<Pair<PlayerEvent, Any?>>,
            tracks: List<TrackFormat>
        ) {
            // A null from X() is treated as false, so the track list is processed.
            val isLoading = player.X() ?: false
            // Lists that arrive while X() is true are dropped and do not mark tracks as
            // initialized.
            if (isLoading) {
                return
            }
            if (viewModel.tracksInitialized) {
                viewModel.updatePreferredLanguage(
                    tracks.filter {
                        it.isSupported()
                    }.filterIsInstance<TrackFormat.TextFormat.LabeledTextFormat>()
                )
                return
            }
            // Set before the asynchronous lookup starts, so a second track list cannot start
            // another lookup.
            viewModel.setTracksInitialized(true)
            val filteredTracks = tracks.filter{
                it.isSupported()
            }
            val audioTracks = filteredTracks.filterIsInstance<TrackFormat.AudioFormat>()
            val textTracks = filteredTracks.filterIsInstance<TrackFormat.TextFormat>()
            // Counts every supported text track, including ones that share a height value.
            viewModel.setHasMultipleSubtitles(textTracks.size > 1)
            viewModel.loadTrackLanguages(
                audioTracks,
                textTracks,
                playerStateSubject
            )
        }

        private fun onLanguageSettingsLoaded(
            audioTracksFromPlayer: List<TrackFormat.AudioFormat>,
            textTracksFromPlayer: List<TrackFormat.TextFormat>,
            viewModel: TrackSelectionViewModel,
            playerStateSubject: b_2<Pair<PlayerEvent, Any?>>,
            languages: Pair<String, String>
        ) {
            // first is the audio key and second is the subtitle key. A key with no matching track
            // leaves that selection unchanged.
            val audioLanguage = languages.first
            val subtitlesLanguage = languages.second
            audioTracksFromPlayer
                .firstOrNull {
                    it.bitrate == audioLanguage
                }?.let {
                    viewModel.selectTrack(it, notifyBackend = false)
                }
            textTracksFromPlayer
                .firstOrNull {
                    it.height == subtitlesLanguage
                }?.let {
                    viewModel.selectTrack(
                        it,
                        notifyBackend = false
                    )
                    // An empty subtitle key is reported as "OFF". The event fires only when a text
                    // track with that key exists.
                    playerStateSubject.e(PlayerEvent.SUBTITLES_PRESET to subtitlesLanguage.ifEmpty { "OFF" })
                }
        }

        private fun onLanguageSettingsError(error: Throwable) {
            // Errors are ignored; the player keeps its current tracks
        }

        private fun notifyTrackSelectedStatic(
            viewModel: TrackSelectionViewModel,
            trackFormat: TrackFormat,
            playerStateSubject: b_2<Pair<PlayerEvent, Any?>>
        ) {
            viewModel.emitTrackChanged(trackFormat, playerStateSubject)
        }
    }

    private class TrackFormatMapper(
        private val context: Context,
        private val translationConfig: LanguageConfig?,
    ) : (List<TrackFormat>) -> List<Pair<String, TrackFormat>> {

        override fun invoke(trackList: List<TrackFormat>): List<Pair<String, TrackFormat>> {
            return mapTrackFormats(trackList)
        }

        /**
         * The result lists the selectBestTracks output first, then one subtitle per height value
         * and one audio track per bitrate value.
         */
        private fun mapTrackFormats(trackList: List<TrackFormat>): List<Pair<String, TrackFormat>> {
            val filteredTracks = trackList.filter {
                it.isSupported()
            }
            val preferredTracks = selectBestTracks(filteredTracks)
            val surfacedTracks = arrayListOf<TrackFormat>()

            // Video tracks reach the result only through selectBestTracks. Subtitles and audio are
            // deduplicated so each key appears once.
            val filterVideoFormats = filteredTracks.filterNot {
                it is TrackFormat.VideoFormat
            }
            val subtitleTracks = filterVideoFormats.filterIsInstance<TrackFormat.TextFormat>()
                .distinctBy {
                    it.height
                }
            val audioTracks = filterVideoFormats
                .filterIsInstance<TrackFormat.AudioFormat>()
                .distinctBy {
                    it.bitrate
                }

            surfacedTracks.addAll(preferredTracks)
            surfacedTracks.addAll(subtitleTracks)
            surfacedTracks.addAll(audioTracks)

            return surfacedTracks.map {
                describeTrack(it, context, translationConfig) to it
            }
        }
    }
}
