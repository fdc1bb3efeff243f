/*
 * Gson request body for signing in with an access token. The API key, uuid and device id travel
 * with the token as required final fields, while customId, consent options and extra attributes
 * are optional.
 */
package api.model.request;

import app.account.model.payload.ConsentOptions;
import app.account.model.payload.ExtraOptions;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public final class AccessTokenAuthRequest {

    @SerializedName("accessToken") public final String accessToken;
    @SerializedName("apiKey") public final String apiKey;
    @SerializedName("uuid") public final String uuid;
    @SerializedName("deviceId") public final String deviceId;
    @SerializedName("customId") public String customId;
    @SerializedName("agreements") public ConsentOptions agreements;
    @SerializedName("attributes") public HashMap<String, String> attributes;

    public AccessTokenAuthRequest(String accessToken, String apiKey, String uuid, String deviceId,
            String customId, ConsentOptions agreements, ExtraOptions extra) {
        this.accessToken = accessToken;
        this.apiKey = apiKey;
        this.uuid = uuid;
        this.deviceId = deviceId;
        // Each optional field is assigned only for a non-null argument and otherwise stays null.
        // attributes is read through extra.getAttributes(), so a null extra leaves no attributes
        // map at all.
        if (customId != null) {
            this.customId = customId;
        }
        if (agreements != null) {
            this.agreements = agreements;
        }
        if (extra != null) {
            this.attributes = extra.getAttributes();
        }
    }
}
