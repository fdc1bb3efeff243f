/*
 * An immutable password-change request with the current and new passwords plus device info.
 * logoutOthers is a boxed Boolean, so it may be null as well as true or false.
 */
package app.account.model;

/** Changes the account password. */
public class ChangePasswordRequest {

    public final String currentPassword;
    public final String newPassword;
    public final String deviceInfo;
    public final Boolean logoutOthers;

    public ChangePasswordRequest(String currentPassword, String newPassword, String deviceInfo, Boolean logoutOthers) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
        this.deviceInfo = deviceInfo;
        this.logoutOthers = logoutOthers;
    }
}
