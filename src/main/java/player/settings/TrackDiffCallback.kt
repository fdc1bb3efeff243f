package player.settings

import androidx.recyclerview.widget.DiffUtil
import app.player.core.playback.tracks.TrackFormat

/**
 * Both checks read only the TrackFormat; the display name in the pair is never compared.
 */
internal class TrackDiffCallback : DiffUtil.ItemCallback<Pair<String, TrackFormat>>() {
    // Compares the selection state of both tracks
    override fun a(
        oldItem: Pair<String, TrackFormat>,
        newItem: Pair<String, TrackFormat>
    ) =
        oldItem.second.isSelected == newItem.second.isSelected

    // Compares the names of both tracks
    override fun b(
        oldItem: Pair<String, TrackFormat>,
        newItem: Pair<String, TrackFormat>
    ) =
        oldItem.second.name == newItem.second.name
}
