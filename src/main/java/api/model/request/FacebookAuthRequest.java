/*
 * Gson request body for signing in with a Facebook token. It carries the same API key, uuid and
 * device id as the other sign-in bodies but has no customId field.
 */
package api.model.request;

import app.account.model.payload.ConsentOptions;
import app.account.model.payload.ExtraOptions;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public final class FacebookAuthRequest {

    @SerializedName("facebookToken") public final String facebookToken;
    @SerializedName("apiKey") public final String apiKey;
    @SerializedName("uuid") public final String uuid;
    @SerializedName("deviceId") public final String deviceId;
    @SerializedName("agreements") public ConsentOptions agreements;
    @SerializedName("attributes") public HashMap<String, String> attributes;

    public FacebookAuthRequest(String facebookToken, String apiKey, String uuid, String deviceId,
            ConsentOptions agreements, ExtraOptions extra) {
        this.facebookToken = facebookToken;
        this.apiKey = apiKey;
        this.uuid = uuid;
        this.deviceId = deviceId;
        // Agreements and attributes are optional: each is set only for a non-null argument, and
        // attributes come from extra.getAttributes().
        if (agreements != null) {
            this.agreements = agreements;
        }
        if (extra != null) {
            this.attributes = extra.getAttributes();
        }
    }
}
