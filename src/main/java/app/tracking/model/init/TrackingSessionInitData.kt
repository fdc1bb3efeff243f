/*
 * Bundles the session, customer, content, player and device details handed over when a tracking
 * session starts.
 */
package app.tracking.model.init

/**
 * Only sessionId, deviceId, customerId, duration, productId, productType, url, rendererType and
 * playerVersion lack defaults, and playerVersion may still be null.
 */
data class TrackingSessionInitData(
        val sessionId: String,
        val deviceId: String,
        val customerId: Int,
        val duration: Int,
        val subscriberId: String? = null,
        val subscriberProfileId: String? = null,
        val productId: String,
        val productType: String,
        val productTitle: String? = null,
        val url: String,
        val rendererType: String,
        val mimeType: String? = null,
        val referrer: String? = null,
        val platform: String? = null,
        val terminal: String? = null,
        val playerVersion: String?,
        val os: String? = null,
        val osVersion: String? = null,
        val maker: String? = null,
        val agent: String? = null,
        val agentVersion: String? = null,
        val trackingApiVersion: String = "V1"
)
