/*
 * An immutable request that pairs an email with device info, both fixed by the constructor.
 */
package app.account.model;

/** Updates the account data for an email. */
public class UpdateDataRequest {

    public final String email;
    public final String deviceInfo;

    public UpdateDataRequest(String email, String deviceInfo) {
        this.email = email;
        this.deviceInfo = deviceInfo;
    }
}
