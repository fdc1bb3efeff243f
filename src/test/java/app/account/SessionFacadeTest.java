/*
 * Drives the account jobs of SessionFacade from start to finish. Each call returns a job, and run
 * executes it to one of three results: the string "done", a result object such as SignInResult or
 * CustomerInfo, or an ApiFailure that is returned as a value rather than thrown. Registered
 * accounts stay on the backend for the whole test, so the order of calls decides each outcome.
 * Sign-out reasons and profile notices collect in heard through the listener installed before
 * every test. Tracked analytics events are read back from ShadowJobs' upload queue.
 */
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
        // Installs the listener that fills heard before each test, so every sign-out reason and
        // profile notice raised during the test is recorded there.
        AccountTestSupport.listen();
    }

    /**
     * Opens, in private mode (0), the preferences file where the SDK caches the customer profile
     * under the CustomerInfo class name.
     */
    static SharedPreferences prefs() {
        return SdkTestSupport.app().getSharedPreferences("IxleraSDKPrefs", 0);
    }

    @Test
    public void registerSignInProfileSignOutAndDelete() throws Exception {
        assertEquals("done", run(SessionFacade.registerWithIxlera("ann@example.com", "s3cret")));
        assertTrue(SessionFacade.isSignedIn());

        // A wrong password produces an ApiFailure as the job's result rather than an exception, so
        // the cast itself checks which kind of outcome came back.
        ApiFailure wrong = (ApiFailure) run(SessionFacade.signIn("ann@example.com", "wrong"));
        assertEquals(HttpStatusGroup.FORBIDDEN, wrong.getErrorStatus());
        assertEquals("invalid credentials", wrong.getErrorBody().getMessage());

        SignInResult signedIn = (SignInResult) run(SessionFacade.signIn("ann@example.com", "s3cret"));
        assertEquals(ResultCode.SUCCESS, signedIn.resultCode);
        assertEquals("ann@example.com", signedIn.customer.get("email"));

        UserDataUpdate change = new UserDataUpdate();
        change.put("firstName", "Ann");
        assertEquals("done", run(SessionFacade.saveUserProfile(change)));
        CustomerInfo info = (CustomerInfo) run(SessionFacade.fetchAccountInfo());
        assertEquals("Ann", info.get("firstName"));
        // The cached profile is a JSON string, so the saved first name must appear inside it. A
        // missing key defaults to the empty string, which fails the check.
        assertTrue(prefs().getString(CustomerInfo.class.getName(), "").contains("\"firstName\":\"Ann\""));

        // Clearing the session with a null reason signs out and drops the cached profile. The last
        // event it queues carries the origin REINITIALIZED.
        SessionFacade.clearSession(null);
        assertFalse(SessionFacade.isSignedIn());
        assertFalse(prefs().contains(CustomerInfo.class.getName()));
        assertTrue(heard.contains("profile"));
        List<AnalyticsEvent> queued = ShadowJobs.queuedEvents();
        assertEquals("REINITIALIZED", queued.get(queued.size() - 1).getParams().get("origin"));

        run(SessionFacade.signIn("ann@example.com", "s3cret"));
        // deleteAccount needs a signed-in session, which is why the sign-in comes first.
        // Afterwards the backend no longer knows the address, so the same credentials yield
        // REGISTRATION_REQUIRED.
        assertEquals("done", run(SessionFacade.deleteAccount("s3cret")));
        assertFalse(SessionFacade.isSignedIn());
        assertTrue(heard.contains(SignOutReason.USER_ACCOUNT_DELETED));
        SignInResult gone = (SignInResult) run(SessionFacade.signIn("ann@example.com", "s3cret"));
        assertEquals(ResultCode.REGISTRATION_REQUIRED, gone.resultCode);
    }

    @Test
    public void theOtherDeletionsRemoveTheSignedInAccount() throws Exception {
        // Each index pairs one deletion call with the backend path it must hit: 0 is the email
        // deletion, 1 the social deletion, and 2 the identity deletion with SignInType IXLERA.
        String[] deletions = {"delete/email", "delete/social", "delete/identity"};
        for (int i = 0; i < 3; i++) {
            // Registering a fresh address signs it in, so every deletion starts from a signed-in
            // account. After the three rounds the backend holds no accounts, and three
            // USER_ACCOUNT_DELETED sign-outs have been heard.
            run(SessionFacade.registerWithIxlera("user" + i + "@example.com", "pw"));
            Object call = i == 0 ? SessionFacade.deleteEmailAccount("user0@example.com", null)
                    : i == 1 ? SessionFacade.deleteSocialAccount("user1@example.com", null)
                    : SessionFacade.deleteAccountWithIdentity("user2@example.com", SignInType.IXLERA, "user2@example.com");
            assertEquals("done", run(call));
            assertTrue(paths().contains("POST /v4/client/" + deletions[i]));
            assertFalse(SessionFacade.isSignedIn());
        }
        assertTrue(SdkTestSupport.backend.accounts.isEmpty());
        assertEquals(3, heard.stream().filter(SignOutReason.USER_ACCOUNT_DELETED::equals).count());
    }

    @Test
    public void identityProvidersAndTheDeprecatedFacebookAndOAuthFlows() throws Exception {
        // With no account yet, signing in with a Google token asks for registration. Once the same
        // token has been registered, the identical sign-in call succeeds.
        assertEquals(ResultCode.REGISTRATION_REQUIRED,
                ((SignInResult) run(SessionFacade.signInWithIdentityProvider(null, SignInType.GOOGLE, null, null, "g-token"))).resultCode);
        assertEquals("done", run(SessionFacade.registerWithIdentityProvider(null, SignInType.GOOGLE, null, null, "g-token")));
        assertEquals(ResultCode.SUCCESS,
                ((SignInResult) run(SessionFacade.signInWithIdentityProvider(null, SignInType.GOOGLE, null, null, "g-token"))).resultCode);
        // An IXLERA identity registration given only an email and no token comes back as an
        // ApiFailure.
        assertTrue(run(SessionFacade.registerWithIdentityProvider("a@b.c", SignInType.IXLERA, null, null, null)) instanceof ApiFailure);

        // The Facebook and access-token flows follow the same order: a login before registration
        // fails with NOT_FOUND, and a login after it returns "done". The backend ends with three
        // accounts, one each for Google, Facebook and the access token.
        assertEquals(HttpStatusGroup.NOT_FOUND, ((ApiFailure) run(SessionFacade.loginWithFacebook("fb-token", null))).getErrorStatus());
        assertEquals("done", run(SessionFacade.registerWithFacebook("fb-token", null, null, null)));
        assertEquals("done", run(SessionFacade.loginWithFacebook("fb-token", null)));
        assertEquals("done", run(SessionFacade.registerWithAccessToken("oauth-token", null, null, null)));
        assertEquals("done", run(SessionFacade.loginWithAccessToken("oauth-token", null)));
        assertTrue(SessionFacade.isSignedIn());
        assertEquals(3, SdkTestSupport.backend.accounts.size());
    }
}
