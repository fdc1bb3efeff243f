/*
 * Holds the colours, edge type and typeface for subtitle text, which SubtitleStyleMapper turns
 * into a CaptionStyleCompat. The nested builder starts from white text on black, a transparent
 * window, no edge and a null typeface. Before build, it lets only the foreground and background
 * colours change.
 */
package player.settings

import android.graphics.Color
import android.graphics.Typeface
import androidx.annotation.ColorInt

data class SubtitleStyle(
    val foregroundColor: Int,
    val backgroundColor: Int,
    val windowColor: Int,
    val edgeType: EdgeType,
    val edgeColor: Int,
    val typeface: Typeface?
) {
    class SubtitleStyleBuilder {
        private var foregroundColor = Color.WHITE
        private var backgroundColor = Color.BLACK
        private var windowColor = Color.TRANSPARENT
        private var edgeType = EdgeType.EDGE_TYPE_NONE
        private var edgeColor = Color.WHITE
        private var typeface: Typeface? = null

        fun setForegroundColor(@ColorInt color: Int) {
            foregroundColor = color
        }

        fun setBackgroundColor(@ColorInt color: Int) {
            backgroundColor = color
        }

        fun build() = SubtitleStyle(
            foregroundColor,
            backgroundColor,
            windowColor,
            edgeType,
            edgeColor,
            typeface
        )
    }
}
