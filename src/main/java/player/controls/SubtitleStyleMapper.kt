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
        // Scales the default fraction (0.0533), so 1.0 gives 5.33% of the view height and 1.5
        // gives about 8%; padding is not ignored.
        subtitleView.setFractionalTextSize(fraction * SubtitleView.DEFAULT_TEXT_SIZE_FRACTION, false)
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
     * The when is exhaustive, so a new EdgeType will not compile until it is mapped here. Each
     * value maps to the CaptionStyleCompat edge type of the same name.
     */
    fun edgeTypeToInt(edgeType: EdgeType): Int {
        return when (edgeType) {
            EdgeType.EDGE_TYPE_NONE -> CaptionStyleCompat.EDGE_TYPE_NONE
            EdgeType.EDGE_TYPE_OUTLINE -> CaptionStyleCompat.EDGE_TYPE_OUTLINE
            EdgeType.EDGE_TYPE_DROP_SHADOW -> CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW
            EdgeType.EDGE_TYPE_RAISED -> CaptionStyleCompat.EDGE_TYPE_RAISED
            EdgeType.EDGE_TYPE_DEPRESSED -> CaptionStyleCompat.EDGE_TYPE_DEPRESSED
        }
    }
}
