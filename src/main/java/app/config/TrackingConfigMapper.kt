/*
 * Builds a TrackingConfig from the nested "tracking" map of a React Native ReadableMap. When that
 * map comes back null, no config is built at all. Text fields fall back to "" when their key is
 * absent or its value is null. Customer and content ids go through readIntOrDefault, while
 * subscriber and profile ids come from readIntStringOrNull and may stay null.
 */
package app.config

import app.playback.media.readIntOrDefault
import app.playback.media.readIntStringOrNull
import com.facebook.react.bridge.ReadableMap
import com.renrevel.dataconfig.TrackingConfig

object TrackingConfigMapper {

	fun toTrackingConfig(config: ReadableMap): TrackingConfig? {
		// Every field is read from the nested map alone, and a null result from getTracking makes
		// the whole call return null.
		return getTracking(config)?.let {
			TrackingConfig(
				url = getUrl(it),
				sessionId = getSessionId(it),
				customerId = getCustomerId(it),
				productId = getContentId(it),
				productType = getProductType(it),
				subscriberId = getSubscriberId(it),
				profileId = getProfileId(it)
			)
		}
	}

	private fun getTracking(config: ReadableMap): ReadableMap? {
		return config.getMap("tracking")
	}

	private fun getUrl(tracking: ReadableMap): String {
		// The hasKey check comes first, and the elvis also turns an explicit null value into "",
		// so url is never null.
		return if (tracking.hasKey("url"))
			tracking.getString("url") ?: ""
		else
			""
	}

	private fun getSessionId(tracking: ReadableMap): String {
		return if (tracking.hasKey("sessionId"))
			tracking.getString("sessionId") ?: ""
		else
			""
	}

	private fun getCustomerId(tracking: ReadableMap): Int {
		return tracking.readIntOrDefault("customerId")
	}

	/**
	 * This reads the "contentId" key, but toTrackingConfig stores the result in the productId
	 * field.
	 */
	private fun getContentId(tracking: ReadableMap): Int {
		return tracking.readIntOrDefault("contentId")
	}

	private fun getProductType(tracking: ReadableMap): String {
		return if (tracking.hasKey("productType"))
			tracking.getString("productType") ?: ""
		else
			""
	}

	private fun getSubscriberId(tracking: ReadableMap): String? {
		return tracking.readIntStringOrNull("subscriberId")
	}

	private fun getProfileId(tracking: ReadableMap): String? {
		return tracking.readIntStringOrNull("profileId")
	}
}
