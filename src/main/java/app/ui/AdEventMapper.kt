/*
 * Turns ad events from the Interactive Media Ads SDK into React Native maps, labelling the pod
 * type and adding the time watched so far.
 */
package app.ui

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.ixdador.player.lib.IxdaDorPlayer

object AdEventMapper {
    /**
     * Pod index 0 is preroll, any positive index is midroll and -1 is postroll; other values such
     * as -2 give an empty name.
     */
    fun adTypeName(podIndex: Int): String = when {
        podIndex == 0 -> "preroll"
        podIndex > 0 -> "midroll"
        podIndex == -1 -> "postroll"
        else -> ""
    }

    fun toReadableArray(cuePoints: List<Int>): ReadableArray {
        return cuePoints.toWritableArray()
    }

    fun buildAdEventMap(adEvent: AdEvent, player: IxdaDorPlayer?): WritableMap? {
        // Events that carry no ad produce no map.
        val ad = adEvent.ad ?: return null
        val data = Arguments.createMap()
        // A completed ad counts its full duration. Otherwise the player position is
        // integer-divided by 1000, so 12_345 gives 12.0, and a missing player gives 0.0.
        val watchingTime = if (adEvent.type == AdEvent.AdEventType.COMPLETED) {
            ad.duration
        } else {
            val position = player?.currentPosition
            (if (player != null && position != null) {
                position.div(1000)
            } else 0L).toDouble()
        }

        data.putInt("podIndex", ad.adPodInfo.podIndex)
        data.putInt("adPosition", ad.adPodInfo.adPosition)
        data.putString("adType", adTypeName(ad.adPodInfo.podIndex))
        data.putString("adIdentifier", ad.adId)
        data.putDouble("adDuration", ad.duration)
        // True only when the volume is exactly zero; a missing player or exoPlayer gives false.
        data.putBoolean("isAdMuted", player?.exoPlayer?.volume == 0.0f)
        data.putString("adName", ad.title)
        data.putDouble("timeOffset", ad.adPodInfo.timeOffset)
        data.putInt("totalAdsInPod", ad.adPodInfo.totalAds)
        data.putDouble("podMaxDuration", ad.adPodInfo.maxDuration)
        data.putDouble("adWatchingTime", watchingTime)
        return data
    }
}
