/*
 * Gson response for a session: token, expiry, origin, customId and realm, each exposed through a
 * plain getter.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

public class SessionResponse {

    @SerializedName("token") public String token;
    /**
     * This is a primitive long, so a response without expiration yields 0 rather than null.
     */
    @SerializedName("expiration") public long expiration;
    @SerializedName("origin") public String origin;
    @SerializedName("customId") public String customId;
    @SerializedName("realm") public String realm;

    public String getToken() {
        return token;
    }

    public String getCustomId() {
        return customId;
    }

    public long getExpiration() {
        return expiration;
    }

    public String getOrigin() {
        return origin;
    }

    public String getRealm() {
        return realm;
    }
}
