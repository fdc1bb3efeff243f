package app.account;

import java.util.ArrayList;
import java.util.List;

import app.account.model.auth.AuthMode;
import app.auth.flow.AuthCall;
import app.auth.flow.ValueAuthCall;
import app.model.types.SignOutReason;
import app.sdk.SdkTestSupport;

/** Runs the facade's call objects to their callback, and hears the account listener. */
final class AccountTestSupport {

    static final List<Object> heard = new ArrayList<>();

    static void listen() {
        heard.clear();
        SessionFacade.registerListener(new AuthMode() {
            public void onSignOut(SignOutReason reason) { heard.add(reason); }
            public void onProfileEvent() { heard.add("profile"); }
        });
    }

    /** "done" for a plain call, the value for a value call, or the ApiFailure. */
    @SuppressWarnings("unchecked")
    static Object run(Object call) throws InterruptedException {
        Object[] out = new Object[1];
        if (call instanceof AuthCall) ((AuthCall<?>) call).execute(() -> out[0] = "done", failure -> out[0] = failure);
        else ((ValueAuthCall<Object>) call).execute(value -> out[0] = value, failure -> out[0] = failure);
        for (int i = 0; out[0] == null && i < 2000; i++) {
            SdkTestSupport.idle();
            Thread.sleep(5);
        }
        return out[0];
    }

    /** The paths the backend received, in order. */
    static List<String> paths() {
        List<String> paths = new ArrayList<>();
        SdkTestSupport.server.received().forEach(r -> paths.add(r.method + " " + r.path));
        return paths;
    }
}
