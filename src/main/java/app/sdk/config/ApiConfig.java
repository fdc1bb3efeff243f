/*
 * Contract for API client settings: base URL, API version, JSON mapper, timeouts and cache
 * duration.
 */
package app.sdk.config;

import com.google.gson.Gson;

public interface ApiConfig {

    String getApiVersion();

    Gson getGson();

    String getBaseUrl();

    int getConnectTimeout();

    int getWriteTimeout();

    long getCacheDuration();
}
