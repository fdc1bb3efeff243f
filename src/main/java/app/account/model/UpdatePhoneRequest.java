package app.account.model;

/** Updates the account data for an email. */
public class UpdatePhoneRequest {

    public final String email;
    public final String deviceInfo;

    public UpdatePhoneRequest(String email, String deviceInfo) {
        this.email = email;
        this.deviceInfo = deviceInfo;
    }
}
