/*
 * Retrofit interface for the tracking endpoints. Both calls are GET requests to a full URL given
 * at call time, with all data sent as query parameters. Each returns a Completable, so callers
 * learn only success or failure. The companion encodes a list of events into the single string
 * sent as postSession's events parameter.
 */
package tracking.remote

import app.tracking.model.TrackingEventData
import io.reactivex.Completable
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

internal interface RemoteService {

    /**
     * Retrofit leaves a query parameter out of the URL when its value is null, so the nullable
     * fields are simply omitted.
     */
    @GET
    fun postSessionInit(
        @Url url: String,
        @Query("sessionId") sessionId: String,
        @Query("deviceId") deviceId: String,
        @Query("customerId") customerId: Int,
        @Query("duration") durationMs: Int,
        @Query("subscriberId") subscriberId: String?,
        @Query("subscriberProfileId") subscriberProfileId: String?,
        @Query("productId") productId: String,
        @Query("productType") productType: String,
        @Query("productTitle") productTitle: String?,
        @Query("url") contentUrl: String,
        @Query("rendererType") rendererType: String,
        @Query("mimeType") mediaMimeType: String?,
        @Query("referrer") referrer: String?,
        @Query("platform") platform: String?,
        @Query("terminal") terminal: String?,
        @Query("playerVersion") playerVersion: String?,
        @Query("os") os: String?,
        @Query("osVersion") osVersion: String?,
        @Query("maker") maker: String?,
        @Query("agent") agent: String?,
        @Query("agentVersion") agentVersion: String?,
        @Query("version") trackingVersion: String
    ): Completable

    /**
     * events is marked encoded, so Retrofit does not percent-encode it, and the commas and
     * semicolons from encode reach the URL as they are.
     */
    @GET
    fun postSession(
        @Url url: String,
        @Query("sessionId") sessionId: String,
        @Query("customerId") customerId: Int,
        @Query("version") trackingVersion: String,
        @Query("sessionDuration") sessionDuration: Int,
        @Query(
            "events",
            encoded = true
        ) events: String
    ): Completable

    companion object EventEncoder {
        /**
         * Each event becomes eventType,mediaOffsetSec,sessionOffsetSec,value and events are joined
         * by ';'. For example, two events give "A,1,2,x;B,3,4,y", and an empty list gives no
         * characters.
         */
        fun encode(events: List<TrackingEventData>): String {
            val encodedEvents = StringBuilder()
            events.forEach { event ->
                if (encodedEvents.isNotEmpty()) encodedEvents.append(';')
                encodedEvents.append("${event.eventType},${event.mediaOffsetSec},${event.sessionOffsetSec},${event.value}")
            }
            return encodedEvents.toString()
        }
    }
}
