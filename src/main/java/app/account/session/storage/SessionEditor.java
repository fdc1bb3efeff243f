/*
 * The write-only side of SessionStorage, covering the API key and the token.
 */
package app.account.session.storage;

import app.identity.AuthToken;

/** Writes the stored API key and session token. */
public interface SessionEditor {

    void setApiKey(String apiKey);

    void setToken(AuthToken token);
}
