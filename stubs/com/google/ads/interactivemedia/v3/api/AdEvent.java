/*
 * Stand-in for the Google IMA SDK (not served by any registry): only the members the player code
 * calls. Ads are never fetched or played; see ImaAdsLoader.
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    Ad getAd();

    java.util.Map<String, String> getAdData();

    enum AdEventType {
        /**
         * IMA defines more ad event types, such as MIDPOINT and SKIPPED.
         */
        AD_BUFFERING, ALL_ADS_COMPLETED, CLICKED, COMPLETED, CONTENT_RESUME_REQUESTED, LOADED, LOG, PAUSED,
        RESUMED, STARTED, TAPPED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
