package player.controls

import player.settings.EdgeType
import player.settings.SubtitleStyle
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.SubtitleView

object SubtitleStyleMapper {
    fun setTextSizeRaw(fraction: Float, subtitleView: SubtitleView) {
        subtitleView.setFractionalTextSize(fraction, false)
    }

    fun setTextSizeScaled(fraction: Float, subtitleView: SubtitleView) {
        // Scales by 0.0533, so 1.0 gives 5.33% of the view height and 1.5 gives about 8%; padding
        // is not ignored.
        subtitleView.setFractionalTextSize(fraction * 0.0533f, false)
    }

    fun applyStyle(style: SubtitleStyle, subtitleView: SubtitleView) {
        subtitleView.setStyle(toExoStyle(style))
    }

    fun toExoStyle(style: SubtitleStyle) =
        CaptionStyleCompat(
            style.foregroundColor,
            style.backgroundColor,
            style.windowColor,
            edgeTypeToInt(style.edgeType),
            style.edgeColor,
            style.typeface
        )

    /**
     * The when is exhaustive, so a new EdgeType will not compile until it is mapped here. The
     * numbers follow the enum order, 0 to 4.
     */
    fun edgeTypeToInt(edgeType: EdgeType): Int {
        return when (edgeType) {
            EdgeType.EDGE_TYPE_NONE -> 0
            EdgeType.EDGE_TYPE_OUTLINE -> 1
            EdgeType.EDGE_TYPE_DROP_SHADOW -> 2
            EdgeType.EDGE_TYPE_RAISED -> 3
            EdgeType.EDGE_TYPE_DEPRESSED -> 4
        }
    }
}
