/*
 * Supplies the default API client settings: one Gson built in the constructor, fixed timeouts,
 * cache duration, date format and API version, and a base URL looked up from AppSdk on every call.
 */
package app.sdk.config;

import app.sdk.AppSdk;
import app.sdk.util.GsonDateAdapter;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class DefaultApiConfig implements ApiConfig, Cloneable {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static ApiConfig instance;
    public final Gson gson;

    public DefaultApiConfig() {
        // getDateFormat is called from the constructor, so a subclass override of it is used here.
        // The Gson skips HTML escaping and keeps Java field names as JSON names unless
        // @SerializedName says otherwise.
        this.gson = new GsonBuilder()
                .setDateFormat(this.getDateFormat())
                .registerTypeAdapter(Date.class, new GsonDateAdapter())
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .disableHtmlEscaping()
                .create();
    }

    public static ApiConfig getInstance() {
        if (instance == null)
            instance = new DefaultApiConfig();

        return instance;
    }

    // A custom value set on the SDK config overrides the default endpoint.
    public String getBaseUrl() {

        // Read on each call, so a custom URL set after this instance exists still takes effect.
        final String customBaseUrl = AppSdk.getCustomBaseUrl();

        if (customBaseUrl == null)
            return "https://api.nimbra.example/";
        else
            return customBaseUrl;
    }

    public Gson getGson() {
        return this.gson;
    }

    public int getConnectTimeout() {
        return 60;
    }

    public int getWriteTimeout() {
        return 60;
    }

    public long getCacheDuration() {
        return 60;
    }

    public String getDateFormat() {
        return "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    }

    public String getApiVersion() {
        return "4.4";
    }
}
