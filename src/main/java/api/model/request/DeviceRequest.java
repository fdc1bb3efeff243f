/*
 * Gson request body naming a device by API key, client uuid and device id, each final and set once
 * by the constructor.
 */
package api.model.request;

import com.google.gson.annotations.SerializedName;

public final class DeviceRequest {

    @SerializedName("apiKey") public final String apiKey;
    @SerializedName("uuid") public final String uuid;
    @SerializedName("deviceId") public final String deviceId;

    public DeviceRequest(String apiKey, String uuid, String deviceId) {
        this.apiKey = apiKey;
        this.uuid = uuid;
        this.deviceId = deviceId;
    }
}
