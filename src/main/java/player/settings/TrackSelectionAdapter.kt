/*
 * Shows each (name, track) pair as a row with the name and a check icon, marks the selected track,
 * and passes the tapped track to clickItem. Optional colours set on the adapter restyle rows as
 * they are bound.
 */
package player.settings

import android.content.res.ColorStateList
import android.view.View
import androidx.annotation.ColorInt
import app.player.core.playback.tracks.TrackFormat
import com.app.player.R

internal class TrackSelectionAdapter(val clickItem: (item: TrackFormat) -> Unit) :
    BaseTrackAdapter<TrackViewHolder>() {
    /**
     * Setting these does not rebind rows, so rows already bound keep their old colours until they
     * are bound again. The text colours apply only when both defaultTextColor and selectedColor
     * are set.
     */
    var defaultTextColor: Int? = null
    var selectedColor: Int? = null
    var tintColor: Int? = null

    override fun getLayoutResId() = R.layout.settings_list_item

    override fun createHolder(itemView: View) = TrackViewHolder(itemView)

    override fun bindItem(holder: TrackViewHolder, position: Int) {
        val item = getItem(position)
        val (name, track) = item
        holder.nameView.apply {
            text = name
            // The selected state matches the state_selected entry of the list from
            // createTextColors.
            isSelected = track.selected
            setOnClickListener { clickItem(track) }

            if (defaultTextColor != null && selectedColor != null)
                setTextColor(createTextColors(defaultTextColor!!, selectedColor!!))
        }

        holder.checkIcon.apply {
            if (tintColor != null)
                imageTintList = ColorStateList.valueOf(tintColor!!)

            visibility = if (track.selected) View.VISIBLE else View.INVISIBLE
        }
    }

    fun createTextColors(
        @ColorInt defaultTextColor: Int,
        @ColorInt selectedTextColor: Int
    ): ColorStateList {
        // ColorStateList uses the first state set that matches, so the empty set must come last as
        // the fallback. A selected or pressed row gets selectedTextColor, and any other row gets
        // the default.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf()
        )
        val colors = intArrayOf(selectedTextColor, selectedTextColor, defaultTextColor)
        return ColorStateList(states, colors)
    }
}
