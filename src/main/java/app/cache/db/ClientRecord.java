/*
 * Wraps a ClientModel read from or written to the Client table. Each getter and setter passes
 * straight through to that model, so changes made here are seen by anyone holding the same model
 * object.
 */
package app.cache.db;

import model.client.ClientModel;

public class ClientRecord {

    public final ClientModel client;

    public ClientRecord(long id, ClientModel client) {
        this.client = client;
    }

    public ClientModel getClient() {
        return client;
    }

    /**
     * Email and identifier map to the model's custom fields, which ClientMapper stores in the
     * CustomEmail and CustomIdentifier columns.
     */
    public void setEmail(String email) {
        client.setCustomEmail(email);
    }

    public String getEmail() {
        return client.getCustomEmail();
    }

    public void setIdentifier(String identifier) {
        client.setCustomIdentifier(identifier);
    }

    public String getIdentifier() {
        return client.getCustomIdentifier();
    }

    public void setLogin(String login) {
        client.setLogin(login);
    }

    public String getLogin() {
        return client.getLogin();
    }

    public void setUuid(String uuid) {
        client.setUuid(uuid);
    }

    public String getUuid() {
        return client.getUuid();
    }

    public boolean isAvailable() {
        return client.isAvailable();
    }

    public boolean isPending() {
        return client.isPending();
    }
}
