/*
 * Runs the initializer on a fresh builder, then returns its built style.
 */
package player.settings

fun buildSubtitleStyle(initializer: SubtitleStyle.SubtitleStyleBuilder.() -> Unit): SubtitleStyle {
    return SubtitleStyle.SubtitleStyleBuilder().apply(initializer).build()
}
