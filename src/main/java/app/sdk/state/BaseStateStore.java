/*
 * Answers session questions from one AuthToken that subclasses keep through getCurrentState and
 * setState. The token timestamp is treated as its expiry time in epoch seconds. A missing token
 * counts as expired and expiring soon, but not as a client session.
 */
package app.sdk.state;

import app.sdk.AppSdk;
import app.identity.AuthToken;

import java.util.Calendar;
import java.util.Date;

public abstract class BaseStateStore implements StateStore {

    @Override
    public void saveState(final String token, final long timestamp, final String clientType, final String
            uuid, final String clientId) {
        // Builds a token from the raw values and hands it to the subclass's setState.
        setState(AuthToken.create(token, timestamp, clientType, uuid, clientId));
    }

    @Override
    public void clearState() {
        // Clearing stores null, after which isExpired and isExpiringSoon return true.
        setState(null);
    }

    @Override
    public boolean isClientRegistration() {

        // Same check as isClientSession, except that an expired token also answers false.
        if (isExpired())
            return false;

        final AuthToken state = getCurrentState();

        if (state == null)
            return false;

        return state.getClientType() == AuthToken.ClientType.CLIENT;
    }

    @Override
    public boolean isExpired() {

        AuthToken state = getCurrentState();

        if (state == null)
            return true;

        // Expired once now reaches the timestamp: timestamp 1000 and now 1000 gives true.
        final long nowSeconds = new Date().getTime() / 1000;

        return !(nowSeconds < state.getTimestamp());
    }

    @Override
    public boolean isExpiringSoon() {

        AuthToken state = getCurrentState();

        if (state == null)
            return true;

        final Date nowDate = Calendar.getInstance().getTime();
        final long nowSeconds = nowDate.getTime() / 1000;
        final long threshold = AppSdk.settings.tokenSettings.getExpiryThreshold();

        // True when the remaining seconds fall below the threshold: timestamp 1300, now 1000 and
        // threshold 600 give 300 < 600, so true. An already expired token has negative remaining
        // time and also answers true.
        return (state.getTimestamp() - nowSeconds) < threshold;
    }

    @Override
    public boolean isClientSession() {

        AuthToken state = getCurrentState();

        if (state == null)
            return false;

        return state.getClientType() == AuthToken.ClientType.CLIENT;
    }
}
