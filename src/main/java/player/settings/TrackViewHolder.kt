/*
 * Holds the name text and the check icon of a settings_list_item row, found once when the holder
 * is created.
 */
package player.settings

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.app.player.R

internal class TrackViewHolder(itemView: View) : BaseViewHolder(itemView) {
    val nameView: TextView = itemView.findViewById(R.id.trackName)
    val checkIcon: AppCompatImageView = itemView.findViewById(R.id.selection)
}
