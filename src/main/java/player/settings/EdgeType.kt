/*
 * Subtitle edge styles; SubtitleStyleMapper maps each to the CaptionStyleCompat constant.
 */
package player.settings

enum class EdgeType {
    EDGE_TYPE_NONE,
    EDGE_TYPE_OUTLINE,
    EDGE_TYPE_DROP_SHADOW,
    EDGE_TYPE_RAISED,
    EDGE_TYPE_DEPRESSED
}
