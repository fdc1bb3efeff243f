package app.player.error

import android.net.Uri

/**
 * Returns whether this uri is an HLS media file url
 */
fun Uri.isHlsUri(): Boolean = this.hasM3u8Extension()

/**
 * This is a case-insensitive test on the whole string, so a trailing query or fragment makes it
 * false.
 */
fun Uri.hasM3u8Extension(): Boolean = this.toString().endsWith(".m3u8", true)
