/*
 * Contract for holding one auth token state: save it from raw values, replace, read or clear it,
 * set a session token, and ask whether it is expired, expiring soon, a client session or a client
 * registration.
 */
package app.sdk.state;

import app.identity.AuthToken;

public interface StateStore {

    boolean isClientSession();

    void saveState(final String token, final long timestamp, final String clientType, final String uuid, final String clientId);

    void clearState();

    void setState(final AuthToken state);

    String getStateKey();

    boolean isClientRegistration();

    boolean isExpired();

    boolean isExpiringSoon();

    AuthToken getCurrentState();

    void setSessionToken(String token);
}
