/*
 * Starts a tracking session by merging the session config, content, player and device details into
 * init data, then handing that data and the config to the session tracker.
 */
package app.tracking.session

import app.device.DeviceInfo
import app.device.PlayerInfo
import app.tracking.model.TrackingSessionConfig
import app.tracking.model.init.TrackingSessionInitData
import tracking.session.SessionTracker
import io.reactivex.Completable

class SessionStarter(
    private val repo: SessionTracker,
    private val playerInfo: PlayerInfo,
    private val deviceInfo: DeviceInfo) {

    fun start(config: TrackingSessionConfig): Completable {
        val content = config.contentData
        // The product id is sent as a string, and mimeType prefers the content's DRM type, falling
        // back to a type guessed from the URL suffix.
        val initData = TrackingSessionInitData(
            sessionId = config.sessionId,
            deviceId = deviceInfo.deviceId,
            customerId = config.customerId,
            duration = content.duration,
            subscriberId = config.subscriberId,
            subscriberProfileId = config.subscriberProfileId,
            productId = content.productId.toString(),
            productType = content.productType,
            productTitle = content.title,
            url = content.sourceUrl,
            rendererType = playerInfo.playerName,
            mimeType = content.drmType ?: resolveContentType(content.sourceUrl),
            referrer = null,
            platform = deviceInfo.platform,
            terminal = deviceInfo.model,
            playerVersion = playerInfo.playerVersion,
            os = deviceInfo.osName,
            osVersion = deviceInfo.osVersion,
            maker = deviceInfo.manufacturer,
            agent = deviceInfo.deviceType,
            agentVersion = config.appVersion,
            trackingApiVersion = "V1")
        // The config is passed along as well, besides the init data built from it.
        return repo.startSession(initData, config)
    }

    /**
     * Matches the suffix case-insensitively: "x/Manifest.MPD" gives DASH, "a.mp4" gives MP4, and a
     * URL ending in a query string such as ".mpd?t=1" gives null.
     */
    fun resolveContentType(sourceUrl: String): String? {
        return when {
            sourceUrl.endsWith(".mpd", true) -> "DASH"
            sourceUrl.endsWith(".mp4", true) -> "MP4"
            else -> null
        }
    }
}
