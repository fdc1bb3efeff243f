package app.ads.events

import com.ixdador.player.lib.IxdaDorPlayer
import kotlinx.coroutines.delay

/**
 * Re-applies the currently selected subtitle track to [player] one second after a seek,
 * unless the player's X() flag is set.
 */
suspend fun reapplySubtitlesAfterSeek(player: IxdaDorPlayer, viewModel: TrackSelectionViewModel) {
    delay(1000L)
    // A null from X() counts as not set. The track is reapplied only if one has been selected.
    if (player.X() != true) {
        val subtitleTrack = viewModel.subtitleTrack.f()
        if (subtitleTrack != null) {
            player.v0(subtitleTrack)
        }
    }
}
