package player.settings

import androidx.recyclerview.widget.DiffUtil
import app.player.core.playback.tracks.TrackFormat

/**
 * Both checks read only the TrackFormat; the display name in the pair is never compared.
 */
internal class TrackDiffCallback : DiffUtil.ItemCallback<Pair<String, TrackFormat>>() {
    // Compares the selection state of both tracks
    override fun areContentsTheSame(
        oldItem: Pair<String, TrackFormat>,
        newItem: Pair<String, TrackFormat>
    ) =
        oldItem.second.selected == newItem.second.selected

    // Compares the names of both tracks
    override fun areItemsTheSame(
        oldItem: Pair<String, TrackFormat>,
        newItem: Pair<String, TrackFormat>
    ) =
        oldItem.second.name == newItem.second.name
}
