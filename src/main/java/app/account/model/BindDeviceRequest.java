package app.account.model;

/** Deletes the signed-in account (social form). */
public class BindDeviceRequest {

    public final String email;
    public final String uuid;
    public final String deviceId;

    public BindDeviceRequest(String email, String uuid, String deviceId) {
        this.email = email;
        this.uuid = uuid;
        this.deviceId = deviceId;
    }
}
