package app.account;

import static app.account.AccountTestSupport.paths;
import static app.sdk.SdkTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

import api.error.ApiFailure;
import api.error.ErrorType;
import app.account.model.AccountRequest;
import app.account.model.settings.SettingsRequest;
import app.account.model.settings.SubscriptionRequest;
import app.device.id.UuidGenerator;
import app.sdk.AppSdk;
import app.sdk.SdkTestSupport;
import app.sdk.ShadowJobs;
import app.sdk.state.PushPrefs;
import tracking.AnalyticsEvent;

public class AccountManagerTest extends SdkTestSupport.Started {

    @Test
    public void pushRegistrationCarriesTheKeyAndAFailureAsksTheHostToRegisterAgain() throws Exception {
        // With encryption on, the registered push token must also carry a public key, which is
        // checked below.
        AppSdk.settings.notifications.encryptionEnabled = true;
        run(SessionFacade.registerWithIxlera("ann@example.com", "s3cret"));
        assertEquals("done", run(SessionFacade.registerPushToken("push-1", true)));
        JsonObject token = SdkTestSupport.backend.accounts.get("IXLERA:ann@example.com").profile.getAsJsonObject("pushToken");
        assertEquals("push-1", token.get("pushToken").getAsString());
        // The length check only shows that a non-trivial key string was sent, not what format it
        // has.
        assertTrue(token.get("publicKey").getAsString().length() > 40);

        // Stopping the server makes the next registration fail, and that failure must leave the
        // register-for-push flag set.
        SdkTestSupport.server.stop();
        assertTrue(run(SessionFacade.registerPushToken("push-2", false)) instanceof ApiFailure);
        assertTrue(PushPrefs.getInstance().isRegisterForPush());
        int[] asked = new int[1];
        // A new AccountManager sees the flag, calls the host's callback once and clears the flag;
        // the one-element array lets the lambda count the calls.
        new AccountManager(() -> asked[0]++);
        assertEquals(1, asked[0]);
        assertFalse(PushPrefs.getInstance().isRegisterForPush());
    }

    @Test
    public void anonymousIdentifyAndIdentityChangeSetTheClientUuid() {
        HashMap<String, Object> data = new HashMap<>();
        SessionFacade.recognizeAnonymous("ann@example.com", "cust-7", data);
        // The session id becomes UuidGenerator.nameUuid of the email, not of the custom
        // identifier.
        assertEquals(UuidGenerator.nameUuid("ann@example.com"), SessionFacade.getSessionId());
        List<AnalyticsEvent> queued = ShadowJobs.queuedEvents();
        // The identify event is the last one queued, and its customIdentify parameter carries the
        // custom identifier.
        AnalyticsEvent identify = queued.get(queued.size() - 1);
        assertEquals("client.createOrUpdate", identify.getAction());
        assertEquals("cust-7", identify.getParams().get("customIdentify"));

        // requireLoginFor reports true and switches the session id to the name UUID of the new
        // identifier.
        assertTrue(SessionFacade.requireLoginFor("device-9"));
        assertEquals(UuidGenerator.nameUuid("device-9"), SessionFacade.getSessionId());
    }

    @Test
    public void theOtherAccountCallsReachTheirEndpoints() throws Exception {
        run(SessionFacade.registerWithIxlera("ann@example.com", "s3cret"));
        Object[] calls = {SessionFacade.changeEmail("new@example.com"), SessionFacade.signUp("bob", "pw", null, null),
                SessionFacade.updateSubscriptions(new SubscriptionRequest()), SessionFacade.updateUserData("ann@example.com"),
                SessionFacade.changeNickname("annie", "1"), SessionFacade.updateAccount("p-1"), SessionFacade.updateLocale("pl", "PL"),
                SessionFacade.setMarketingConsent("1", true), SessionFacade.updateAccountData(new AccountRequest()),
                SessionFacade.updateConsents("+48123"), SessionFacade.updateSettings(new SettingsRequest()),
                SessionFacade.changePassword("s3cret", "n3w", false)};
        for (Object call : calls) assertEquals("done", run(call));
        // Paths are checked by membership, so their order need not match the calls; each path
        // doubles as the assertion message, so a failure names the missing one.
        for (String path : new String[] {"email", "register", "subscriptions", "data", "nickname", "account", "locale",
                "marketing-consent", "account-data", "consents", "settings", "password"})
            assertTrue(path, paths().contains("POST /v4/client/" + path));
        // The backend now holds the new password, and a change that gives a wrong current password
        // comes back as an ApiFailure of type HTTP_ERROR.
        assertEquals("n3w", SdkTestSupport.backend.accounts.get("IXLERA:ann@example.com").password);
        assertEquals(ErrorType.HTTP_ERROR, ((ApiFailure) run(SessionFacade.changePassword("wrong", "x", false))).type);
    }
}
