/*
 * Splits the session across two stores: the token and API key go through SessionStorage's
 * preferences, and the uuid, custom identify and email live on the client row that ClientDao
 * keeps. The token is cached after its first read. Client reads create and store a client with a
 * new timestamp uuid when none exists. The sign-out reason is both saved in the preferences and
 * dispatched on LogoutEventBus.
 */
package app.account.session;

import android.content.SharedPreferences;

import app.account.session.storage.SessionStorage;
import app.cache.db.ClientDao;
import app.cache.db.ClientRecord;
import app.device.id.UuidGenerator;
import app.events.ApiKeyEventBus;
import app.events.LogoutEventBus;
import app.identity.AuthToken;
import app.model.types.SignOutReason;
import app.sdk.state.BaseStateStore;
import app.sdk.state.StateFactory;
import model.client.ClientModel;

/**
 * The session store: the client's token and API key (in SessionStorage), its uuid, the custom
 * identify and email stamped on events (the Client table's one row), and the last sign-out reason.
 */
public class SessionStore extends BaseStateStore {

    public final SessionStorage storage = SessionStorage.getInstance();
    public final SharedPreferences prefs = storage.prefs;
    public final StateFactory clients = new ClientDao();
    private AuthToken token;
    /**
     * Set once token reflects storage. A null token counts as loaded too, so storage is not read
     * again until refresh or setState.
     */
    private boolean loaded;

    @Override
    public synchronized AuthToken getCurrentState() {
        if (!loaded) {
            token = storage.getToken();
            loaded = true;
        }
        return token;
    }

    @Override
    public synchronized void setState(AuthToken state) {
        // The cache and storage change together under the lock, so the next getCurrentState needs
        // no read.
        token = state;
        loaded = true;
        storage.setToken(state);
    }

    /** The next read of the token comes from storage again. */
    public synchronized void refresh() {
        loaded = false;
    }

    /** Stores a session from a sign-in response (fields in the order the sign-in flows give them). */
    public void update(String token, long expiration, String origin, String customId, String realm) {
        // Reorders the arguments for saveState: realm moves ahead of origin and customId.
        saveState(token, expiration, realm, origin, customId);
    }

    @Override
    public String getStateKey() {
        return storage.getApiKey();
    }

    /** A changed key is stored and announced, so the session is renewed with it. */
    public void setApiKey(String apiKey) {
        String stored = storage.getApiKey();
        // Example: with no stored key, "k1" is stored silently; a later "k2" is stored and
        // dispatched; "k2" again changes nothing.
        if (apiKey == null || apiKey.equals(stored)) return;
        storage.setApiKey(apiKey);
        if (stored != null) ApiKeyEventBus.getInstance().dispatchApiKeyDelayed(apiKey);
    }

    /** The stored client; a new one with a new uuid is stored when there is none. */
    private ClientRecord storedClient() {
        ClientRecord client = clients.findClient();
        return client != null ? client : clients.storeClient(new ClientModel(UuidGenerator.newTimestampUuid()));
    }

    /** The client uuid; a new one is made when none is stored. */
    public String getSessionId() {
        return storedClient().getUuid();
    }

    public void storeId(String uuid) {
        ClientRecord client = storedClient();
        client.setUuid(uuid);
        clients.storeClient(client.getClient());
    }

    public void setSessionId(String uuid) {
        storeId(uuid);
    }

    @Override
    public void setSessionToken(String uuid) {
        storeId(uuid);
    }

    /** The uuid an identity signs in under; null means the current client. */
    public String resolveId(String identity) {
        // Example: null gives the current client's uuid, creating a client if needed, while any
        // identity gives UuidGenerator.nameUuid(identity) and leaves the stored row alone.
        return identity == null ? getSessionId() : UuidGenerator.nameUuid(identity);
    }

    public boolean isLoggedIn() {
        return isClientRegistration();
    }

    /** Forgets the client: token, uuid, custom identify and email; a new client takes its place. */
    public void clear() {
        clearState();
        // The fresh client is stored after clearState, so getSessionId then returns its new uuid.
        clients.storeClient(new ClientModel(UuidGenerator.newTimestampUuid()));
    }

    public boolean hasCustomIdentify() {
        // The read goes through storedClient, so even this check stores a new client row when none
        // exists.
        return getCustomIdentify() != null;
    }

    public String getCustomIdentify() {
        return storedClient().getIdentifier();
    }

    public void setCustomIdentify(String customIdentify) {
        ClientRecord client = storedClient();
        client.setIdentifier(customIdentify);
        clients.storeClient(client.getClient());
    }

    public boolean hasEmail() {
        return getEmail() != null;
    }

    public String getEmail() {
        return storedClient().getEmail();
    }

    public void setEmail(String email) {
        ClientRecord client = storedClient();
        client.setEmail(email);
        clients.storeClient(client.getClient());
    }

    /** Records why the session ended and tells the sign-out listeners. */
    public void storeSignOutReason(SignOutReason reason) {
        // reason must not be null, since its name() is stored. apply writes in the background, and
        // listeners are told straight away.
        prefs.edit().putString("sign_out_reason", reason.name()).apply();
        LogoutEventBus.getInstance().dispatchEvent(reason);
    }

    /** A new session began: the recorded sign-out reason is dropped. */
    public void clearSignOutReason() {
        prefs.edit().remove("sign_out_reason").apply();
    }
}
