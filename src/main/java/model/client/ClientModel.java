/*
 * A mutable holder for a client's identifiers. Its state follows from uuid and login alone: no
 * uuid means unavailable, and a uuid without a login means pending.
 */
package model.client;

/**
 * The client row of the SDK's Client table: its uuid, custom identifier, custom email and login.
 */
public class ClientModel {

    private String uuid;
    private String customIdentifier;
    private String customEmail;
    private String login;

    /**
     * Only uuid is set here; identifier, email and login start null, so a new client with a uuid
     * is pending.
     */
    public ClientModel(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getCustomIdentifier() { return customIdentifier; }
    public void setCustomIdentifier(String customIdentifier) { this.customIdentifier = customIdentifier; }
    public String getCustomEmail() { return customEmail; }
    public void setCustomEmail(String customEmail) { this.customEmail = customEmail; }
    public String getLogin() { return login; }
    public void setLogin(String login) { this.login = login; }

    /** A client exists once it has a uuid. */
    public boolean isAvailable() {
        return uuid != null;
    }

    /** Known on this device but not signed in with a login yet. */
    public boolean isPending() {
        // Pending implies available. setLogin with any non-null value ends pending, and
        // setUuid(null) ends both.
        return uuid != null && login == null;
    }
}
