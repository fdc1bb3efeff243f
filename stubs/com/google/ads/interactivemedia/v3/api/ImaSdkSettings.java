/*
 * Stand-in for the Google IMA SDK (not served by any registry): only the members the player code
 * calls. Ads are never fetched or played; see ImaAdsLoader.
 */
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    private String language = "en";

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * The flag is ignored here, while IMA keeps it for isDebugMode.
     */
    public void setDebugMode(boolean debugMode) {
    }
}
