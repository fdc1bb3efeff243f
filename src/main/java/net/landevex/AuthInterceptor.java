/*
 * OkHttp interceptor that adds auth and client headers to each request and reacts to the response
 * status. A 401 or 410 reply clears the stored session and dispatches a CLIENT_REJECTED sign-out
 * event. The response is still returned unchanged, so the caller sees the error code.
 */
package net.landevex;

import app.account.session.SessionStore;
import app.events.LogoutEventBus;
import app.device.id.UuidGenerator;
import app.sdk.device.DeviceInfo;
import app.identity.AuthToken;
import app.model.types.SignOutReason;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {

    public final SessionStore sessionStore;
    public final String apiVersion;
    public final String applicationId;

    public AuthInterceptor(SessionStore sessionStore, String apiVersion, String applicationId) {
        this.sessionStore = sessionStore;
        this.apiVersion = apiVersion;
        this.applicationId = applicationId;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(addRequestHeaders(chain.request()));

        // The session is cleared before the event is dispatched, so listeners reacting to the
        // sign-out find no token in the store.
        if (response != null && response.code() == 401) {
            sessionStore.clearState();
            notifyClientRejected();
        }
        // 410 does the same as 401 and then passes a new timestamp-based uuid to storeId.
        if (response != null && response.code() == 410) {
            sessionStore.clearState();
            notifyClientRejected();
            String newClientUuid = UuidGenerator.newTimestampUuid();
            sessionStore.storeId(newClientUuid);
        }

        return response;
    }

    public final Request addRequestHeaders(Request request) {
        Request.Builder builder = request.newBuilder();

        // With no current state or a null token, the request goes out without an Authorization
        // header instead of failing.
        AuthToken authToken = sessionStore.getCurrentState();
        if (authToken != null) {
            String token = authToken.getToken();
            if (token != null) {
                builder.header("Authorization", "Bearer " + token);
            }
        }

        try {
            builder.header("Api-Version", apiVersion);
            // URLEncoder form-encodes the id, so an id of "my app" is sent as "my+app". encode
            // declares a checked UnsupportedEncodingException, which is why this block has a
            // catch.
            builder.header("Application-Id", URLEncoder.encode(applicationId, "UTF-8"));
            builder.header("User-Agent", "Example Android SDK " + DeviceInfo.Info.sdkVersion);
            builder.header("Accept", "application/json");
            builder.header("Content-Type", "application/json");
            builder.header("Connection", "close");
            return builder.build();
        } catch (Throwable th) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler, and the
            // original throwable propagates unwrapped.
            throw sneakyThrow(th);
        }
    }

    public final void notifyClientRejected() {
        LogoutEventBus.getInstance().dispatchEvent(SignOutReason.CLIENT_REJECTED);
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
