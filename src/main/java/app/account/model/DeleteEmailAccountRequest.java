/*
 * An immutable deletion request that names the account by email and uuid, with the device id, all
 * fixed by the constructor.
 */
package app.account.model;

/** Deletes the signed-in account (email form). */
public class DeleteEmailAccountRequest {

    public final String email;
    public final String uuid;
    public final String deviceId;

    public DeleteEmailAccountRequest(String email, String uuid, String deviceId) {
        this.email = email;
        this.uuid = uuid;
        this.deviceId = deviceId;
    }
}
