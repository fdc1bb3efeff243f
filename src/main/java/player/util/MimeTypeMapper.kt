/*
 * Turns stream and subtitle enum values into MIME type strings through two stateless when
 * expressions, and only the subtitle one has a fallback branch.
 */
package player.util

import player.core.DataSourceDescription.StreamType
import player.core.DataSourceDescription.SubtitleType

object MimeTypeMapper {
	/**
	 * With no else branch, a new StreamType value fails compilation until it is mapped here.
	 */
	fun toContainerMimeType(mimeType: StreamType): String = when (mimeType) {
		StreamType.DASH -> "application/dash+xml"
		StreamType.MP4 -> "application/mp4"
		StreamType.HLS -> "application/x-mpegURL"
	}

	/**
	 * Unmapped subtitle types return an empty string rather than throwing.
	 */
	fun toSubtitleMimeType(mimeType: SubtitleType): String = when (mimeType) {
		SubtitleType.VTT -> "text/vtt"
		SubtitleType.XSSA -> "text/x-ssa"
		SubtitleType.TTML -> "application/ttml+xml"
		else -> ""
	}

}
