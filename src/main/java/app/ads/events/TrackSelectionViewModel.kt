/*
 * Keeps the audio, subtitle and quality choices for playback and reports audio and subtitle
 * changes on a shared player-event subject. bindPlayerTracks hooks the player's track listener.
 * The first track list received outside an ad is split into supported audio and text tracks, and
 * their languages go to languageSelector. The languages it returns pick the initial tracks without
 * saving them, while later lists only refresh preferredSubtitleLanguage. User picks come through
 * setupTrackItemClicks, which selects and saves the track and then emits AUDIO_CHANGED or
 * SUBTITLES_CHANGED, and TrackFormatMapper builds the labeled entries the playback view is given.
 */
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
import androidx.lifecycle.MutableLiveData
import com.ixdador.player.lib.IxdaDorPlayer
import com.ixdador.ui.view.PlaybackView
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import app.player.core.playback.tracks.TrackFormat
import tracking.log.subscribeWithLog

/**
 * Holds the chosen audio, subtitle and quality tracks. Audio and subtitle tracks are keyed by their
 * language; these keys are what gets matched and saved.
 */
class TrackSelectionViewModel(
    private val languageSelector: LanguageSelector,
    private val audioLanguageSaver: AudioLanguageSaver,
    private val subtitleLanguageSaver: SubtitleLanguageSaver,
) : BaseViewModel() {

    /**
     * Each chosen track sits in a private MutableLiveData exposed read-only, and only selectTrack
     * writes these three.
     */
    private val subtitleTrackMutable = MutableLiveData<TrackFormat.TextFormat>()
    val subtitleTrack: LiveData<TrackFormat.TextFormat> = subtitleTrackMutable

    private val audioTrackMutable = MutableLiveData<TrackFormat.AudioFormat>()
    val audioTrack: LiveData<TrackFormat.AudioFormat> = audioTrackMutable

    private val qualityTrackMutable = MutableLiveData<TrackFormat.VideoFormat>()
    val qualityTrack: LiveData<TrackFormat.VideoFormat> = qualityTrackMutable

    /**
     * An empty value means no language is known yet. It is written by selectTrack for any text
     * track and by updatePreferredLanguage, and read only by createSubtitleTrack.
     */
    private var preferredSubtitleLanguage: String = ""

    val hasMultipleSubtitles = MutableLiveData<Boolean>()
    val subtitlesEnabled = MutableLiveData<Boolean>()
    val hasMultipleAudio = MutableLiveData<Boolean>()

    /**
     * The user's subtitle toggle; the fragment selects the subtitle track that goes with it.
     */
    val subtitlesActive = MutableLiveData<Boolean>()

    /**
     * Guards the one-time language matching, and nothing in this class sets it back to false
     * except a call to setTracksInitialized.
     */
    private var tracksInitialized: Boolean = false

    fun setHasMultipleSubtitles(hasMultipleSubtitles: Boolean) {
        this.hasMultipleSubtitles.value = hasMultipleSubtitles
    }

    fun setSubtitlesActive(active: Boolean) {
        subtitlesActive.value = active
    }

    fun setHasMultipleAudio(hasMultipleAudio: Boolean) {
        this.hasMultipleAudio.value = hasMultipleAudio
    }

    /**
     * A null playbackView leaves clicks unhandled. The track is stored, and saved, before the
     * change event goes out, so a subscriber reading the LiveData values already sees the new
     * choice.
     */
    fun setupTrackItemClicks(playbackView: PlaybackView?, playerEvents: PublishSubject<Pair<PlayerEvent, Any?>>) {
        playbackView?.setTrackItemClickListener {
            selectTrack(it, notifyBackend = true)
            notifyTrackSelected(this, it, playerEvents)
        }
    }

    fun setupTrackFormatMapper(context: Context, playbackView: PlaybackView, languageConfig: LanguageConfig?) {
        playbackView.setTrackFormatItemMapper(
            TrackFormatMapper(context, languageConfig)
        )
    }

    /**
     * Sends the track's language as payload. Video tracks fall to the else branch and emit
     * nothing, so quality changes are not reported here.
     */
    fun emitTrackChanged(track: TrackFormat, playerEvents: PublishSubject<Pair<PlayerEvent, Any?>>) =
        when (track) {
            is TrackFormat.AudioFormat -> {
                playerEvents.onNext(PlayerEvent.AUDIO_CHANGED to track.language)
            }
            is TrackFormat.TextFormat -> {
                playerEvents.onNext(PlayerEvent.SUBTITLES_CHANGED to track.language)
            }
            else -> {
            }
        }

    /**
     * Builds a track for the subtitle toggle rather than choosing one of the player's tracks.
     * Example: after the user picked a de track, true gives a labeled track with language de and a
     * null first argument. Selecting a text track whose language is empty clears the preference,
     * so true then gives pl.
     */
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
        playerEvents: PublishSubject<Pair<PlayerEvent, Any?>>
    ) {
        // These are the same language keys that selectTrack saves, so stored choices can
        // match them later.
        val audioTrackLanguages = audioTracks.map { it.language }
        val subtitlesLanguages = textTracks.map { it.language }
        // The selector answers with a pair of audio and subtitle languages, which
        // onLanguageSettingsLoaded matches back against these same track lists.
        val disposable = languageSelector.selectLanguages(
            audioTrackLanguages,
            subtitlesLanguages
        ).subscribe(
            { languages -> onLanguageSettingsLoaded(audioTracks, textTracks, this, playerEvents, languages) },
            { error -> onLanguageSettingsError(error) }
        )
        disposable.addTo(disposables)
    }

    /**
     * Returns true only when a player was given, since only then is the listener attached. Every
     * track list that player reports goes to onTrackFormatsReceived.
     */
    fun bindPlayerTracks(player: IxdaDorPlayer?, playerEvents: PublishSubject<Pair<PlayerEvent, Any?>>): Boolean {
        player?.addTrackListener { tracks ->
            onTrackFormatsReceived(player, this, playerEvents, tracks)
        }
        return player != null
    }

    /**
     * Within this class, notifyBackend is true only for clicks, and tracks restored from stored
     * languages pass false, so restoring a choice does not write it back. Video tracks only update
     * qualityTrack and are never saved, while audio and text tracks save just their language.
     */
    fun selectTrack(track: TrackFormat, notifyBackend: Boolean) {
        when (track) {
            is TrackFormat.VideoFormat -> qualityTrackMutable.value = track
            is TrackFormat.AudioFormat -> {
                audioTrackMutable.value = track
                if (notifyBackend) {
                    audioLanguageSaver.saveAudioLanguage(track.language).subscribeWithLog()
                }
            }
            is TrackFormat.TextFormat -> {
                preferredSubtitleLanguage = track.language
                subtitleTrackMutable.value = track
                if (notifyBackend) {
                    subtitleLanguageSaver.saveSubtitleLanguage(track.language).subscribeWithLog()
                }
                // Subtitles count as enabled only when the selected track's language is non-empty.
                subtitlesEnabled.value = track.language.isNotEmpty()
            }
        }
    }

    fun setTracksInitialized(tracksInitialized: Boolean) {
        this.tracksInitialized = tracksInitialized
    }

    /**
     * Takes the first labeled text track the player marks as selected and remembers its language.
     * If none is selected, the preference stays as it was. subtitleTrack itself is not changed.
     */
    fun updatePreferredLanguage(tracks: List<TrackFormat>) {
        tracks
            .filter {
                it.supported
            }
            .filterIsInstance<TrackFormat.TextFormat.LabeledTextFormat>()
            .firstOrNull {
                it.selected
            }?.let { preferredTrack ->
                preferredSubtitleLanguage = preferredTrack.language
            }
    }

    companion object {

        private fun onTrackFormatsReceived(
            player: IxdaDorPlayer,
            viewModel: TrackSelectionViewModel,
            playerEvents: PublishSubject<Pair<PlayerEvent, Any?>>,
            tracks: List<TrackFormat>
        ) {
            val isPlayingAd = player.isPlayingAd()
            // Lists that arrive while an ad plays are dropped and do not mark tracks as
            // initialized.
            if (isPlayingAd) {
                return
            }
            // Once initialized, a new track list never re-runs language matching and never calls
            // selectTrack, so it cannot override a choice already made.
            if (viewModel.tracksInitialized) {
                viewModel.updatePreferredLanguage(
                    tracks.filter {
                        it.supported
                    }.filterIsInstance<TrackFormat.TextFormat.LabeledTextFormat>()
                )
                return
            }
            // This is set before the asynchronous language lookup starts, so a second list
            // arriving meanwhile takes the branch above instead of starting another lookup.
            viewModel.setTracksInitialized(true)
            val filteredTracks = tracks.filter{
                it.supported
            }
            val audioTracks = filteredTracks.filterIsInstance<TrackFormat.AudioFormat>()
            // Example for the count below: supported text tracks en, en and pl give 3, so
            // hasMultipleSubtitles is true even though the menu lists en only once.
            val textTracks = filteredTracks.filterIsInstance<TrackFormat.TextFormat>()
            // Counts every supported text track, including ones that share a language.
            viewModel.setHasMultipleSubtitles(textTracks.size > 1)
            viewModel.loadTrackLanguages(
                audioTracks,
                textTracks,
                playerEvents
            )
        }

        /**
         * Matching is exact string equality on the first track of each list, and when nothing
         * matches, that choice stays as it was. SUBTITLES_PRESET is sent only when a subtitle
         * track matched. Example: languages (de, empty) with a text track of empty language select
         * that track, set subtitlesEnabled to false and emit SUBTITLES_PRESET with OFF.
         */
        private fun onLanguageSettingsLoaded(
            audioTracksFromPlayer: List<TrackFormat.AudioFormat>,
            textTracksFromPlayer: List<TrackFormat.TextFormat>,
            viewModel: TrackSelectionViewModel,
            playerEvents: PublishSubject<Pair<PlayerEvent, Any?>>,
            languages: Pair<String, String>
        ) {
            val audioLanguage = languages.first
            val subtitlesLanguage = languages.second
            audioTracksFromPlayer
                .firstOrNull {
                    it.language == audioLanguage
                }?.let {
                    viewModel.selectTrack(it, notifyBackend = false)
                }
            textTracksFromPlayer
                .firstOrNull {
                    it.language == subtitlesLanguage
                }?.let {
                    viewModel.selectTrack(
                        it,
                        notifyBackend = false
                    )
                    playerEvents.onNext(PlayerEvent.SUBTITLES_PRESET to subtitlesLanguage.ifEmpty { "OFF" })
                }
        }

        private fun onLanguageSettingsError(error: Throwable) {
            // Errors are ignored; the player keeps its current tracks
        }

        private fun notifyTrackSelected(
            viewModel: TrackSelectionViewModel,
            trackFormat: TrackFormat,
            playerEvents: PublishSubject<Pair<PlayerEvent, Any?>>
        ) {
            viewModel.emitTrackChanged(trackFormat, playerEvents)
        }
    }

    /**
     * Set on the playback view as its item mapper, and turns a track list into label and track
     * pairs.
     */
    private class TrackFormatMapper(
        private val context: Context,
        private val translationConfig: LanguageConfig?,
    ) : (List<TrackFormat>) -> List<Pair<String, TrackFormat>> {

        override fun invoke(trackList: List<TrackFormat>): List<Pair<String, TrackFormat>> {
            return mapTrackFormats(trackList)
        }

        /**
         * The result lists the selectBestTracks output first, then one subtitle and one audio
         * track per language.
         */
        private fun mapTrackFormats(trackList: List<TrackFormat>): List<Pair<String, TrackFormat>> {
            val filteredTracks = trackList.filter {
                it.supported
            }
            val preferredTracks = filteredTracks.selectBestTracks()
            val surfacedTracks = arrayListOf<TrackFormat>()

            // Video tracks are left out of the per-language part, so quality entries come only
            // from selectBestTracks.
            val filterVideoFormats = filteredTracks.filterNot {
                it is TrackFormat.VideoFormat
            }
            // distinctBy keeps the first track of each language in list order: text tracks en(a),
            // en(b) and pl give en(a) and pl.
            val subtitleTracks = filterVideoFormats.filterIsInstance<TrackFormat.TextFormat>()
                .distinctBy {
                    it.language
                }
            val audioTracks = filterVideoFormats
                .filterIsInstance<TrackFormat.AudioFormat>()
                .distinctBy {
                    it.language
                }

            surfacedTracks.addAll(preferredTracks)
            surfacedTracks.addAll(subtitleTracks)
            surfacedTracks.addAll(audioTracks)

            return surfacedTracks.map {
                it.describeTrack(context, translationConfig) to it
            }
        }
    }
}
