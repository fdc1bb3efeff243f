/*
 * Maps each supported DRM scheme to its ExoPlayer UUID constant through an exhaustive when.
 */
package player.util

import com.google.android.exoplayer2.C
import player.core.DataSourceDescription.DrmScheme
import java.util.UUID

object DrmUuidResolver {
	fun toUuid(drmScheme: DrmScheme): UUID = when (drmScheme) {
		DrmScheme.WIDEVINE -> C.WIDEVINE_UUID
		DrmScheme.CLEARKEY -> C.CLEARKEY_UUID
	}
}
