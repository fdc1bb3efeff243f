/*
 * Builds a VideoPlayerConfig from a React Native ReadableMap, reading nested maps such as
 * "product", "file", "drm", "advert", "httpSession" and "timeShift", some top-level keys, and the
 * "subtitles" array. toVideoPlayerConfig first logs the product entries, then calls one getter per
 * field. Each getter fetches its own nested map again and falls back to "", null, -1, 0 or false
 * when the map or key is missing. getFileUrl and getStreamType check the file keys in the same
 * order, so the URL and the stream type describe the same entry.
 */
package app.config

import android.net.Uri
import android.util.Log
import app.playback.media.toAbsoluteUrl
import app.playback.media.readBoolean
import app.playback.media.readIntOrDefault
import app.playback.media.readIntOrNull
import app.playback.media.readLongOrNull
import com.facebook.react.bridge.ReadableMap
import com.renrevel.dataconfig.VideoPlayerConfig
import player.core.DataSourceDescription.StreamType

object VideoPlayerConfigMapper {

	fun toVideoPlayerConfig(config: ReadableMap): VideoPlayerConfig {
		logProduct(config = config)
		return VideoPlayerConfig(
			title = getTitle(config),
			subtitle = getSubtitle(config),
			description = getDescription(config),
			durationSec = getDuration(config),
			file = getFileUrl(config),
			mimeType = getStreamType(config),
			type = getType(config),
			drm = getWidevineUrl(config),
			vmapUrl = getVmapUrl(config),
			image = getTemplateUrl(config),
			headers = getHeaders(config),
			externalSubtitles = getSubtitles(config),
			sessionUid = getHttpSessionUid(config),
			startTime = getStartTime(config),
			dvrWindow = getDvrWindow(config),
			chromecastAvailable = isChromecastAvailable(config),
			rating = getDisplayRating(config),
			advisors = getAdvisors(config),
			serverTimeBaseTimestampMs = getTimestamp(config),
			liveStartTimeMillisSinceEpoch = getSince(config)
		)
	}

	/**
	 * Writes each product entry at debug level under the tag "VideoPlayerConfigMapper"; a null
	 * product map logs nothing.
	 */
	fun logProduct(config: ReadableMap) {
		(config.getMap("product")?.toHashMap() ?: hashMapOf()).entries.forEach {
			Log.d("VideoPlayerConfigMapper", "Map product: ${it.key} ${it.value}")
		}
	}

	private fun getTitle(config: ReadableMap): String {
		val product = config.getMap("product")

		// The `== true` comparison sends a null product map to the else branch, so a missing
		// product gives "" just like a missing key.
		return if (product?.hasKey("title") == true)
			product.getString("title") ?: ""
		else
			""
	}

	private fun getSubtitle(config: ReadableMap): String? {
		val product = config.getMap("product")

		return if (product?.hasKey("subtitle") == true)
			product.getString("subtitle")
		else
			null
	}

	private fun getDescription(config: ReadableMap): String? {
		val product = config.getMap("product")

		return if (product?.hasKey("description") == true)
			product.getString("description")
		else
			null
	}

	private fun getDuration(config: ReadableMap): Int {
		// The -1 applies only when the product map is null; a product without "duration" gets
		// whatever readIntOrDefault returns.
		return config.getMap("product")?.readIntOrDefault("duration") ?: -1
	}

	private fun getFileUrl(config: ReadableMap): String? {
		val file = config.getMap("file")

		// Precedence is dash, then mp4, then hls; for example, a map holding both "dash" and "hls"
		// returns the dash URL. getStreamType must keep this same order.
		if (file != null) {
			if (file.hasKey("dash"))
				return file.getString("dash")
			else if (file.hasKey("mp4"))
				return file.getString("mp4")
			else if (file.hasKey("hls"))
				return file.getString("hls")
		}
		return null
	}

	private fun getStreamType(config: ReadableMap): StreamType? {
		val file = config.getMap("file")

		// With keys "mp4" and "hls" present, this returns MP4, matching the mp4 URL that
		// getFileUrl picked.
		if (file != null) {
			if (file.hasKey("dash"))
				return StreamType.DASH
			else if (file.hasKey("mp4"))
				return StreamType.MP4
			else if (file.hasKey("hls"))
				return StreamType.HLS
		}
		return null
	}

	private fun getType(config: ReadableMap): String {
		val product = config.getMap("product")

		return if (product?.hasKey("type") == true)
			product.getString("type") ?: ""
		else
			""
	}

	private fun getWidevineUrl(config: ReadableMap): String {
		val drm = config.getMap("drm")

		// A missing drm map or widevine key yields "" rather than null, so callers see an empty
		// string when there is no DRM.
		return if (drm?.hasKey("widevine") == true)
			drm.getString("widevine") ?: ""
		else
			""
	}

	private fun getVmapUrl(config: ReadableMap): String? {
		val advert = config.getMap("advert")

		return if (advert?.hasKey("vmapUrl") == true)
			advert.getString("vmapUrl")
		else
			null
	}

	// Template URL of the first 3x4 image, or "" when missing or not a string
	private fun getTemplateUrl(config: ReadableMap): String {
		val product = config.getMap("product")
		val images = product?.getMap("images")
		// Only the first entry of the "3x4" image array is used; an empty array gives "".
		val imageMap = images?.getArray("3x4")?.takeIf { it.size() > 0 }?.getMap(0)?.toHashMap()

		var templateUrl = ""
		imageMap?.forEach {
			if (it.key == "templateUrl")
				templateUrl = it.value as? String ?: ""
		}

		return templateUrl
	}

	private fun getHeaders(config: ReadableMap): HashMap<String, String> {
		return config.getMap("headers")
			?.toHashMap()
			?.let { map ->
				val headers = hashMapOf<String, String>()
				// Non-string values are dropped, not converted; for example, {"A":"x","B":2} gives
				// only A=x. A null headers map gives an empty map.
				for ((key, value) in map) {
					if (value is String)
						headers[key] = value
				}
				headers
			} ?: hashMapOf()
	}

	private fun getSubtitles(config: ReadableMap): HashMap<String, Uri>? {
		val subArray = config.getArray("subtitles")

		// A missing array gives null, but an array with no usable entries gives an empty map, so
		// the two cases stay distinct.
		return if (subArray != null) {
			val subtitles: HashMap<String, Uri> = hashMapOf()

			subArray.toArrayList().forEach {
				val mediaMap = it as? HashMap<String, Any?>
				val lang = mediaMap?.get("language") as? String
				val relativeUrl = mediaMap?.get("url") as? String
				// An entry is kept only when both language and url are non-empty strings; the url
				// is made absolute with toAbsoluteUrl before parsing.
				val url = if (lang != null && lang.isNotEmpty() && relativeUrl != null && relativeUrl.isNotEmpty())
					Uri.parse(relativeUrl.toAbsoluteUrl())
				else
					null
				// If two entries share a language, the later one overwrites the earlier.
				if (lang != null && url != null) {
					subtitles[lang] = url
				}
			}

			subtitles
		} else {
			null
		}
	}

	private fun getHttpSessionUid(config: ReadableMap): String {
		val httpSession = config.getMap("httpSession")

		return if (httpSession?.hasKey("uid") == true)
			httpSession.getString("uid") ?: ""
		else
			""
	}

	private fun getStartTime(config: ReadableMap): Long? {
		// The elvis turns a null read into 0, so this never returns null despite its nullable
		// return type.
		return config.readLongOrNull("startTime") ?: 0
	}

	private fun getDvrWindow(config: ReadableMap): Long? {
		// Unlike startTime, this keeps null when either the timeShift map or the dvrWindow key is
		// absent.
		return config.getMap("timeShift")?.readLongOrNull("dvrWindow")
	}

	private fun isChromecastAvailable(config: ReadableMap): Boolean {
		val product = config.getMap("product")

		return product?.readBoolean("chromecastAvailable") ?: false
	}

	private fun getDisplayRating(config: ReadableMap): Int? {
		return config.readIntOrNull("displayRating")
	}

	private fun getAdvisors(config: ReadableMap): List<String>? {
		val product = config.getMap("product")

		// Returns null when the product map or the "advisors" key is missing. Returns an empty
		// list when the array is null or has no named entries.
		return if (product?.hasKey("advisors") == true) {
			val advisors = arrayListOf<String>()
			val advisorsArray = product.getArray("advisors")
			if (advisorsArray != null) {
				// For a zero-size array, the range is 0..-1 and empty, so no index is read.
				for (i in 0..advisorsArray.size() - 1) {
					val advisor = advisorsArray.getMap(i)
					// Entries that are not maps, or that lack a string "name", are skipped without
					// error.
					if (advisor?.hasKey("name") == true) {
						advisor.getString("name")?.let { advisors.add(it) }
					}
				}
			}
			advisors
		} else {
			null
		}
	}

	private fun getTimestamp(config: ReadableMap): Long {
		// Defaults to 0 when the top-level "timestamp" is absent or unreadable.
		return config.readLongOrNull("timestamp") ?: 0
	}

	private fun getSince(config: ReadableMap): Long? {
		val product = config.getMap("product")

		return product?.readLongOrNull("since")
	}
}
