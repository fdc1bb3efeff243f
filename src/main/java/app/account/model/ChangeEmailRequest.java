/*
 * An immutable request that carries a uuid, the new email and device info, all set once by the
 * constructor.
 */
package app.account.model;

/** Changes the account email. */
public class ChangeEmailRequest {

    public final String uuid;
    public final String email;
    public final String deviceInfo;

    public ChangeEmailRequest(String uuid, String email, String deviceInfo) {
        this.uuid = uuid;
        this.email = email;
        this.deviceInfo = deviceInfo;
    }
}
