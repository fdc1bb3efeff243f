/*
 * Request model for identity-provider sign-up and sign-in, serialized by Gson under the name in
 * each SerializedName annotation. One class covers both token-based providers and
 * email-and-password logins.
 */
package api.model.request;

import app.account.model.payload.ConsentOptions;
import app.account.model.payload.ExtraOptions;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Gson body shared by identity registration and the conditional identity login. Only the first
 * four fields are final; each of the others stays null when its argument is null.
 */
public class IdentityAuthRequest {

    @SerializedName("identityProvider") public final String identityProvider;
    @SerializedName("apiKey") public final String apiKey;
    @SerializedName("uuid") public final String uuid;
    @SerializedName("deviceId") public final String deviceId;
    @SerializedName("identityProviderToken") public String identityProviderToken;
    @SerializedName("email") public String email;
    @SerializedName("password") public String password;
    @SerializedName("customId") public String customId;
    @SerializedName("agreements") public ConsentOptions agreements;
    @SerializedName("attributes") public HashMap<String, String> attributes;

    /**
     * customId is the last parameter even though its field is declared before agreements. Token,
     * email, password and customId are all Strings, so a swapped argument still compiles, and
     * callers must match this order exactly.
     */
    public IdentityAuthRequest(String identityProvider, String apiKey, String uuid, String deviceId,
            String identityProviderToken, String email, String password,
            ConsentOptions agreements, ExtraOptions extra, String customId) {
        this.identityProvider = identityProvider;
        this.apiKey = apiKey;
        this.uuid = uuid;
        this.deviceId = deviceId;
        if (identityProviderToken != null) {
            this.identityProviderToken = identityProviderToken;
        }
        if (email != null) {
            this.email = email;
        }
        if (password != null) {
            this.password = password;
        }
        if (customId != null) {
            this.customId = customId;
        }
        if (agreements != null) {
            this.agreements = agreements;
        }
        // attributes holds whatever map extra.getAttributes() returns. With a null extra it stays
        // null, as do agreements and the other optional fields.
        if (extra != null) {
            this.attributes = extra.getAttributes();
        }
    }
}
