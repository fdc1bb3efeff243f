package app.ads.events

import com.ixdador.player.lib.IxdaDorPlayer
import kotlinx.coroutines.delay

/**
 * Re-applies the currently selected subtitle track to [player] one second after a seek,
 * unless an ad is playing.
 */
suspend fun reapplySubtitlesAfterSeek(player: IxdaDorPlayer, viewModel: TrackSelectionViewModel) {
    delay(1000L)
    // The track is reapplied only if one has been selected.
    if (!player.isPlayingAd()) {
        val subtitleTrack = viewModel.subtitleTrack.value
        if (subtitleTrack != null) {
            player.selectTrack(subtitleTrack)
        }
    }
}
