/*
 * Has the same three immutable fields as the email form (email, uuid and device id), set once in
 * the constructor; only the type differs.
 */
package app.account.model;

/** Deletes the signed-in account (social form). */
public class DeleteSocialAccountRequest {

    public final String email;
    public final String uuid;
    public final String deviceId;

    public DeleteSocialAccountRequest(String email, String uuid, String deviceId) {
        this.email = email;
        this.uuid = uuid;
        this.deviceId = deviceId;
    }
}
