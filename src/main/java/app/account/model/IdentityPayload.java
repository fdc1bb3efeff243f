/*
 * A mutable payload filled through setters, where each setter only assigns its field, so any field
 * not set stays null. sessionId and deviceInfo sit beside the two ways of naming the account: type
 * with identity, or email with password.
 */
package app.account.model;

/** Names the account to delete: by its identity, or by email and password for an identity provider. */
public class IdentityPayload {

    public String sessionId;
    public String deviceInfo;
    public String type;
    public String identity;
    public String email;
    public String password;

    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public void setDeviceInfo(String deviceInfo) { this.deviceInfo = deviceInfo; }
    public void setType(String type) { this.type = type; }
    public void setIdentity(String identity) { this.identity = identity; }
    public void setEmail(String email) { this.email = email; }
    public void setPassword(String password) { this.password = password; }
}
