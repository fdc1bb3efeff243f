/*
 * Carries one tracking session's settings. Only the server URL, customer id, app version and
 * contentData must be passed; every other property has a default.
 */
package app.tracking.model

import java.util.UUID

class TrackingSessionConfig (
        val trackingServerUrl: String,
        val customerId: Int,
        val appVersion: String,
        val sessionId: String = IdGenerator.generate(),
        val subscriberId: String? = null,
        val subscriberProfileId: String? = null,
        val contentData: ContentData,
        val startPosition: Long? = null,
        /** Seconds the session init request waits before it is sent; null sends it at once. */
        val minSessionDuration: Long? = null
) {
        /**
         * Because the companion is named, Java code reaches generate through
         * TrackingSessionConfig.IdGenerator rather than Companion.
         */
        companion object IdGenerator {
                /**
                 * A random UUID with dashes removed gives 32 hex characters. Each config built
                 * without a sessionId gets a fresh one.
                 */
                fun generate() = UUID.randomUUID().toString().replace("-", "")
        }
}
