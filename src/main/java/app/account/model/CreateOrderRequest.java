package app.account.model;

/** Deletes the signed-in account (email form). */
public class CreateOrderRequest {

    public final String email;
    public final String uuid;
    public final String deviceId;

    public CreateOrderRequest(String email, String uuid, String deviceId) {
        this.email = email;
        this.uuid = uuid;
        this.deviceId = deviceId;
    }
}
