package app.account;

import api.model.response.SessionResponse;
import api.service.impl.Session;
import api.service.impl.SessionService;
import api.service.impl.SessionServiceImpl;
import app.account.session.RequestEvent;
import app.account.session.SessionStoreProvider;
import app.model.types.SignOutReason;
import app.sdk.device.DeviceInfo;

import i.b.i_2;
import i.b.j_2;
import i.b.r.f_2;

/**
 * Session handling over the shared RequestEvent store. Each flow writes the server response into
 * userStore and then emits the store itself, so subscribers read stored state rather than the raw
 * response.
 */
public class AuthManager {

    public static AuthManager instance;

    public final RequestEvent userStore = SessionStoreProvider.getSessionStore();
    public final SessionService apiService = SessionServiceImpl.getInstance();

    /**
     * Created lazily on first use and kept in the static instance for all later callers.
     */
    public static AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    public i_2<RequestEvent> login(String validationKey) {
        return apiService.loginWithApiKey(validationKey)
                .x(i.b.v.a.b())
                .q(i.b.o.b.a.a())
                .j(new f_2<SessionResponse, j_2<? extends RequestEvent>>() {
                    @Override
                    public j_2<? extends RequestEvent> apply(SessionResponse session) {
                        // With no current state in the store, the response fields are dropped and
                        // the store is saved with nulls and a 0 expiration. Only an existing state
                        // is overwritten with the response values.
                        if (userStore.getCurrentState() == null) {
                            userStore.saveState(null, 0L, null, null, null);
                        } else {
                            userStore.saveState(session.getToken(), session.getExpiration(), session.getRealm(), session.getOrigin(), session.getCustomId());
                        }
                        return i_2.o(userStore);
                    }
                })
                .q(i.b.v.a.b());
    }

    /**
     * Same flow as login, but it uses the key already in the store instead of a caller-supplied
     * one.
     */
    public i_2<RequestEvent> refreshSession() {
        return apiService.loginWithApiKey(userStore.getStateKey())
                .x(i.b.v.a.b())
                .q(i.b.o.b.a.a())
                .j(new f_2<SessionResponse, j_2<? extends RequestEvent>>() {
                    @Override
                    public j_2<? extends RequestEvent> apply(SessionResponse session) {
                        if (userStore.getCurrentState() == null) {
                            userStore.saveState(null, 0L, null, null, null);
                        } else {
                            userStore.saveState(session.getToken(), session.getExpiration(), session.getRealm(), session.getOrigin(), session.getCustomId());
                        }
                        return i_2.o(userStore);
                    }
                })
                .q(i.b.v.a.b());
    }

    public i_2<RequestEvent> checkSession() {
        // There are three outcomes. Not expired and expiring soon re-logs with the stored key. Not
        // expired otherwise emits the store unchanged. Expired falls through to the device login
        // below.
        if (!userStore.isExpired()) {
            if (userStore.isExpiringSoon()) {
                return apiService.loginWithApiKey(userStore.getStateKey())
                        .x(i.b.v.a.b())
                        .q(i.b.o.b.a.a())
                        .j(new f_2<SessionResponse, j_2<? extends RequestEvent>>() {
                            @Override
                            public j_2<? extends RequestEvent> apply(SessionResponse session) {
                                if (userStore.getCurrentState() == null) {
                                    userStore.saveState(null, 0L, null, null, null);
                                } else {
                                    userStore.saveState(session.getToken(), session.getExpiration(), session.getRealm(), session.getOrigin(), session.getCustomId());
                                }
                                return i_2.o(userStore);
                            }
                        })
                        .q(i.b.v.a.b());
            }
            return i_2.o(userStore)
                    .q(i.b.v.a.b());
        }

        // An expired client session that still holds state dispatches SESSION_EXPIRATION before
        // the device login starts.
        if (userStore.getCurrentState() != null && userStore.isClientSession()) {
            SessionStoreProvider.getSessionStore().dispatchEvent(SignOutReason.SESSION_EXPIRATION);
        }
        return apiService.loginWithDevice(userStore.getStateKey(), userStore.getSessionToken(), DeviceInfo.getDeviceId())
                .x(i.b.v.a.b())
                .q(i.b.o.b.a.a())
                .j(new f_2<Session, j_2<? extends RequestEvent>>() {
                    @Override
                    public j_2<? extends RequestEvent> apply(Session session) {
                        // The response is saved only if the store is still expired when it
                        // arrives, so a session refreshed in the meantime is not overwritten.
                        if (userStore.isExpired()) {
                            userStore.saveState(session.getToken(), session.getExpiration(), session.getOrigin(), session.getCustomId(), session.getRealm());
                        }
                        return i_2.o(userStore);
                    }
                })
                .q(i.b.v.a.b());
    }
}
