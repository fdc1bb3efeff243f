/*
 * Common holder type that BaseTrackAdapter requires its holders to extend.
 */
package player.settings

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
