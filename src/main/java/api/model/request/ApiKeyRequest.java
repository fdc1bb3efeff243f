package api.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body carrying only the API key, sent by refreshWithApiKey.
 */
public class ApiKeyRequest {

    @SerializedName("apiKey") public final String apiKey;

    public ApiKeyRequest(String apiKey) {
        this.apiKey = apiKey;
    }
}
