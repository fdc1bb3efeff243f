/*
 * Base list adapter for (name, TrackFormat) pairs. Subclasses supply the row layout, build the
 * holder and bind each position. This class inflates the layout for every new holder and hands
 * binding to the subclass. Updates pass through ListAdapter, so TrackDiffCallback decides which
 * rows change.
 */
package player.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.ListAdapter
import app.player.core.playback.tracks.TrackFormat

internal abstract class BaseTrackAdapter<ViewHolder : BaseViewHolder> :
    ListAdapter<Pair<String, TrackFormat>, ViewHolder>(TrackDiffCallback()) {

    @LayoutRes
    abstract fun getLayoutResId(): Int

    abstract fun createHolder(itemView: View): ViewHolder

    abstract fun bindItem(holder: ViewHolder, position: Int)

    fun submitTrackList(trackList: List<Pair<String, TrackFormat>>) {
        submitList(trackList)
    }

    /**
     * This is final so that each subclass gets the same inflation, with attachToRoot false, and
     * leaves attaching to the RecyclerView.
     */
    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(getLayoutResId(), parent, false)
        return createHolder(view)
    }

    final override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }
}
