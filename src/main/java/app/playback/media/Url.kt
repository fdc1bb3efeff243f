/*
 * Prefixes protocol-relative URLs ("//host/...") with "https:"; other strings pass through
 * unchanged.
 */
package app.playback.media

fun String.toAbsoluteUrl(): String {
    return this.takeIf { it.startsWith("//") }?.let { "https:$it" } ?: this
}
