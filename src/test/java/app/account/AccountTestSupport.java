/*
 * heard is static, so it keeps events across tests until listen clears it; paths rebuilds its list
 * from the server on every call.
 */
package app.account;

import java.util.ArrayList;
import java.util.List;

import app.account.model.auth.AccountListener;
import app.model.types.SignOutReason;
import app.sdk.SdkTestSupport;

/** Hears the account listener, and lists what the backend received. */
final class AccountTestSupport {

    static final List<Object> heard = new ArrayList<>();

    static void listen() {
        heard.clear();
        SessionFacade.registerListener(new AccountListener() {
            public void onSignOut(SignOutReason reason) { heard.add(reason); }
            public void onProfileEvent() { heard.add("profile"); }
        });
    }

    /** The paths the backend received, in order. */
    static List<String> paths() {
        List<String> paths = new ArrayList<>();
        // Each entry is the method and path joined by a space, such as "POST /v4/client/email".
        SdkTestSupport.server.received().forEach(r -> paths.add(r.method + " " + r.path));
        return paths;
    }
}
