package app.account;

import app.account.session.RequestEvent;
import app.sdk.AppSdk;

/**
 * Hands out the one session store, holding the API key the SDK was configured with.
 */
public final class SessionStoreProvider {

    public static RequestEvent store;

    public static synchronized RequestEvent getSessionStore() {
        if (store == null) {
            store = new RequestEvent();
            store.setApiKey(AppSdk.getApiKey());
        }
        return store;
    }
}
