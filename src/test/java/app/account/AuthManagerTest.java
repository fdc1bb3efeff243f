package app.account;

import static app.account.AccountTestSupport.heard;
import static app.account.AccountTestSupport.paths;
import static app.sdk.SdkTestSupport.await;
import static app.sdk.SdkTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

import app.account.session.SessionStore;
import app.identity.AuthToken;
import app.model.types.SignOutReason;
import app.sdk.AppSdk;
import app.sdk.SdkTestSupport;
import standin.StandInServer;

/** The session gate: a valid token, refreshed near expiry, anonymous again after expiry, a new API key. */
public class AuthManagerTest extends SdkTestSupport.Started {

    @Before
    public void setUp() {
        AccountTestSupport.listen();
    }

    static long refreshes() {
        // Counts the received requests whose path ends in /refresh/client.
        return paths().stream().filter(p -> p.endsWith("/refresh/client")).count();
    }

    @Test
    public void aTokenNearExpiryIsRefreshedAndAnExpiredSessionStartsAnonymousAgain() throws Exception {
        AuthToken first = (AuthToken) run(SessionFacade.getToken());
        assertEquals(AuthToken.ClientType.ANONYMOUS, first.getClientType());
        // A second call returns the same anonymous token without a refresh.
        assertEquals(first.getToken(), ((AuthToken) run(SessionFacade.getToken())).getToken());
        assertEquals(0, refreshes());

        SdkTestSupport.backend.tokenTtl = 100; // under the 300 s threshold: each check refreshes
        run(SessionFacade.registerWithIxlera("ann@example.com", "s3cret"));
        AuthToken refreshed = (AuthToken) run(SessionFacade.getToken());
        // After registering, the short lifetime makes getToken refresh once and return a CLIENT
        // token; refreshToken then adds a second refresh.
        assertEquals(1, refreshes());
        assertEquals(AuthToken.ClientType.CLIENT, refreshed.getClientType());
        assertEquals("done", run(SessionFacade.refreshToken()));
        assertEquals(2, refreshes());

        SessionStore store = SessionStoreProvider.getSessionStore();
        AuthToken old = store.getCurrentState();
        // The expiry is one second before now in epoch seconds, so the token is already expired
        // rather than close to expiry.
        store.setState(AuthToken.create(old.getToken(), System.currentTimeMillis() / 1000 - 1, "client", "IXLERA", null));
        // getToken then signs out with SESSION_EXPIRATION and fetches an anonymous token, which is
        // the last request the server received.
        AuthToken anonymous = (AuthToken) run(SessionFacade.getToken());
        assertEquals(AuthToken.ClientType.ANONYMOUS, anonymous.getClientType());
        assertTrue(heard.contains(SignOutReason.SESSION_EXPIRATION));
        assertTrue(paths().get(paths().size() - 1).endsWith("/anonymous"));
    }

    @Test
    public void aNewApiKeyRenewsTheSessionWithIt() throws Exception {
        AuthToken before = (AuthToken) run(SessionFacade.getToken());
        StandInServer server = SdkTestSupport.server;
        SdkTestSupport.backend.apiKeys.add("key-2");
        SdkTestSupport.reset(); // the app restarts with a new key; its stored session stays
        // The same server is put back after reset, so requests made with the new key arrive where
        // the test reads them.
        SdkTestSupport.server = server;
        AppSdk.initialize(AppSdk.SdkConfig.create(SdkTestSupport.app(), "key-2", "test app").setCustomBaseUrl(server.baseUrl()));
        // The stored session is now kept under the new key.
        assertEquals("key-2", SessionStoreProvider.getSessionStore().getStateKey());

        // idleFor runs main-looper tasks that are due within the next second, before the test
        // waits for the refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> refreshes() > 0);
        // The refresh request body must name key-2, and the stored token must then change.
        assertTrue(server.received().stream().anyMatch(r -> r.path.endsWith("/refresh/client") && r.body.contains("\"key-2\"")));
        await(() -> !before.getToken().equals(SessionStoreProvider.getSessionStore().getCurrentState().getToken()));
        assertNotEquals(before.getToken(), SessionStoreProvider.getSessionStore().getCurrentState().getToken());
    }
}
