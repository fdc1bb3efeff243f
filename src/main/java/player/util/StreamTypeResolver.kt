/*
 * Picks a stream type from the URI's file extension, falling back to the caller's default.
 */
package player.util

import android.net.Uri
import android.webkit.MimeTypeMap
import player.core.DataSourceDescription.StreamType
import java.util.Locale

object StreamTypeResolver {
	/**
	 * Lowercasing makes .M3U8 map to HLS; a URI without an extension gives an empty string, which
	 * misses the map.
	 */
	fun resolveStreamType(uri: Uri, defaultType: StreamType) = MimeTypeMap
			.getFileExtensionFromUrl("$uri").lowercase(Locale.ROOT)
			.let { extensionTypes[it] }
			?: defaultType

	private val extensionTypes = hashMapOf(
			"mpd" to StreamType.DASH,
			"mp4" to StreamType.MP4,
			"m3u8" to StreamType.HLS
	)
}
