package app.account;

import static app.account.AccountTestSupport.heard;
import static app.account.AccountTestSupport.paths;
import static app.sdk.SdkTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import api.error.ApiFailure;
import api.error.HttpStatusGroup;
import app.account.model.CustomerInfo;
import app.account.model.ResultCode;
import app.account.model.SignInResult;
import app.account.model.SignInType;
import app.account.model.payload.UserDataUpdate;
import app.model.types.SignOutReason;
import app.sdk.SdkTestSupport;
import app.sdk.ShadowJobs;
import tracking.AnalyticsEvent;

/** The account jobs through SessionFacade, against the backend stand-in. */
public class SessionFacadeTest extends SdkTestSupport.Started {

    @Before
    public void setUp() {
        AccountTestSupport.listen();
    }

    static SharedPreferences prefs() {
        return SdkTestSupport.app().getSharedPreferences("IxleraSDKPrefs", 0);
    }

    @Test
    public void registerSignInProfileSignOutAndDelete() throws Exception {
        assertEquals("done", run(SessionFacade.linkAccount("ann@example.com", "s3cret")));
        assertTrue(SessionFacade.isSignedIn());

        ApiFailure wrong = (ApiFailure) run(SessionFacade.observeDevices("ann@example.com", "wrong"));
        assertEquals(HttpStatusGroup.FORBIDDEN, wrong.getErrorStatus());
        assertEquals("invalid credentials", wrong.getErrorBody().getMessage());

        SignInResult signedIn = (SignInResult) run(SessionFacade.observeDevices("ann@example.com", "s3cret"));
        assertEquals(ResultCode.SUCCESS, signedIn.resultCode);
        assertEquals("ann@example.com", signedIn.customer.get("email"));

        UserDataUpdate change = new UserDataUpdate();
        change.put("firstName", "Ann");
        assertEquals("done", run(SessionFacade.sendGenericRequest(change)));
        CustomerInfo info = (CustomerInfo) run(SessionFacade.observeMessages());
        assertEquals("Ann", info.get("firstName"));
        assertTrue(prefs().getString(CustomerInfo.class.getName(), "").contains("\"firstName\":\"Ann\""));

        SessionFacade.clearSession(null);
        assertFalse(SessionFacade.isSignedIn());
        assertFalse(prefs().contains(CustomerInfo.class.getName()));
        assertTrue(heard.contains("profile"));
        List<AnalyticsEvent> queued = ShadowJobs.queuedEvents();
        assertEquals("REINITIALIZED", queued.get(queued.size() - 1).getParams().get("origin"));

        run(SessionFacade.observeDevices("ann@example.com", "s3cret"));
        assertEquals("done", run(SessionFacade.cancelRequest("s3cret")));
        assertFalse(SessionFacade.isSignedIn());
        assertTrue(heard.contains(SignOutReason.USER_ACCOUNT_DELETED));
        SignInResult gone = (SignInResult) run(SessionFacade.observeDevices("ann@example.com", "s3cret"));
        assertEquals(ResultCode.REGISTRATION_REQUIRED, gone.resultCode);
    }

    @Test
    public void theOtherDeletionsRemoveTheSignedInAccount() throws Exception {
        String[] deletions = {"delete/email", "delete/social", "delete/identity"};
        for (int i = 0; i < 3; i++) {
            run(SessionFacade.linkAccount("user" + i + "@example.com", "pw"));
            Object call = i == 0 ? SessionFacade.queryRecord("user0@example.com", null)
                    : i == 1 ? SessionFacade.updateRecord("user1@example.com", null)
                    : SessionFacade.uploadFile("user2@example.com", SignInType.IXLERA, "user2@example.com");
            assertEquals("done", run(call));
            assertTrue(paths().contains("POST /v4/client/" + deletions[i]));
            assertFalse(SessionFacade.isSignedIn());
        }
        assertTrue(SdkTestSupport.backend.accounts.isEmpty());
        assertEquals(3, heard.stream().filter(SignOutReason.USER_ACCOUNT_DELETED::equals).count());
    }

    @Test
    public void identityProvidersAndTheDeprecatedFacebookAndOAuthFlows() throws Exception {
        assertEquals(ResultCode.REGISTRATION_REQUIRED,
                ((SignInResult) run(SessionFacade.observeRegister(null, SignInType.GOOGLE, null, null, "g-token"))).resultCode);
        assertEquals("done", run(SessionFacade.register(null, SignInType.GOOGLE, null, null, "g-token")));
        assertEquals(ResultCode.SUCCESS,
                ((SignInResult) run(SessionFacade.observeRegister(null, SignInType.GOOGLE, null, null, "g-token"))).resultCode);
        assertTrue(run(SessionFacade.register("a@b.c", SignInType.IXLERA, null, null, null)) instanceof ApiFailure);

        assertEquals(HttpStatusGroup.NOT_FOUND, ((ApiFailure) run(SessionFacade.loginLegacy("fb-token", null))).getErrorStatus());
        assertEquals("done", run(SessionFacade.registerLegacy("fb-token", null, null, null)));
        assertEquals("done", run(SessionFacade.loginLegacy("fb-token", null)));
        assertEquals("done", run(SessionFacade.bindLegacy("oauth-token", null, null, null)));
        assertEquals("done", run(SessionFacade.unbindLegacy("oauth-token", null)));
        assertTrue(SessionFacade.isSignedIn());
        assertEquals(3, SdkTestSupport.backend.accounts.size());
    }
}
