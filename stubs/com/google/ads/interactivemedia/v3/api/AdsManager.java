/*
 * Stand-in for the Google IMA SDK (not served by any registry): only the members the player code
 * calls. Ads are never fetched or played; see ImaAdsLoader.
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void discardAdBreak();
}
