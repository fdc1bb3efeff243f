package player.util2

import g.g.b.b.w1
import player.core.DataSourceDescription.DrmScheme
import java.util.UUID

object DrmUuidResolver {
	/**
	 * An exhaustive when, so a new DrmScheme value fails compilation until mapped.
	 */
	fun toUuid(drmScheme: DrmScheme): UUID = when (drmScheme) {
		DrmScheme.WIDEVINE -> w1.d
		DrmScheme.CLEARKEY -> w1.c
	}
}
