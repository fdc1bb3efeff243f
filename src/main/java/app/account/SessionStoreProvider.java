/*
 * Lazily creates one SessionStore under the class lock and gives it the SDK's API key once. Later
 * calls return that same store without reading the key again.
 */
package app.account;

import app.account.session.SessionStore;
import app.sdk.AppSdk;

/**
 * Hands out the one session store, holding the API key the SDK was configured with.
 */
public final class SessionStoreProvider {

    public static SessionStore store;

    public static synchronized SessionStore getSessionStore() {
        if (store == null) {
            store = new SessionStore();
            store.setApiKey(AppSdk.getApiKey());
        }
        return store;
    }
}
