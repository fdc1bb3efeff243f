/*
 * Keeps one shared SessionStore current by asking AuthService for session data. login uses a key
 * passed in, and refreshSession uses the key already held in the store. checkSession looks at the
 * store's expiry flags and picks one of three routes: reuse the store, refresh it, or log in
 * anonymously. Every chain subscribes on the io scheduler, writes to the store on the Android main
 * thread, and moves later emissions back to io, so subscribers receive the store on an io thread.
 */
package app.account;

import api.model.response.SessionResponse;
import api.service.impl.Session;
import api.service.impl.AuthService;
import api.service.impl.AuthServiceImpl;
import app.account.session.SessionStore;
import app.model.types.SignOutReason;
import app.sdk.device.DeviceInfo;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Session handling over the shared SessionStore. Each flow writes the server response into
 * sessionStore and then emits the store itself, so subscribers read stored state rather than
 * the raw response.
 */
public class AuthManager {

    /**
     * Holds the object getInstance returns. It is created on the first call, and because it is
     * public, outside code can also replace it.
     */
    public static AuthManager instance;

    /**
     * Both collaborators are fetched once, when the manager is constructed, and kept for its
     * lifetime.
     */
    public final SessionStore sessionStore = SessionStoreProvider.getSessionStore();
    public final AuthService authService = AuthServiceImpl.getInstance();

    public static AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    /**
     * Sends apiKey to refreshWithApiKey. When the response arrives, the main-thread step writes to
     * the store and then emits the same store object.
     */
    public Single<SessionStore> login(String apiKey) {
        return authService.refreshWithApiKey(apiKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<SessionResponse, SingleSource<? extends SessionStore>>() {
                    @Override
                    public SingleSource<? extends SessionStore> apply(SessionResponse session) {
                        // The branch depends on the store, not on the response. A store with no
                        // current state is written with null fields and expiration 0L, and the
                        // response is dropped. Only a store that already has state takes the
                        // token, expiration, realm, origin and custom id from the response.
                        if (sessionStore.getCurrentState() == null) {
                            sessionStore.saveState(null, 0L, null, null, null);
                        } else {
                            sessionStore.saveState(session.getToken(), session.getExpiration(), session.getRealm(), session.getOrigin(), session.getCustomId());
                        }
                        return Single.just(sessionStore);
                    }
                })
                .observeOn(Schedulers.io());
    }

    /**
     * Identical to login, except the key comes from sessionStore.getStateKey(). That key is read
     * when this method is called, not when the Single is subscribed, so a later change to the
     * store is not seen by this chain.
     */
    public Single<SessionStore> refreshSession() {
        return authService.refreshWithApiKey(sessionStore.getStateKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<SessionResponse, SingleSource<? extends SessionStore>>() {
                    @Override
                    public SingleSource<? extends SessionStore> apply(SessionResponse session) {
                        if (sessionStore.getCurrentState() == null) {
                            sessionStore.saveState(null, 0L, null, null, null);
                        } else {
                            sessionStore.saveState(session.getToken(), session.getExpiration(), session.getRealm(), session.getOrigin(), session.getCustomId());
                        }
                        return Single.just(sessionStore);
                    }
                })
                .observeOn(Schedulers.io());
    }

    /**
     * Possible outcomes: not expired and not expiring soon emits the store with no network call;
     * not expired but expiring soon refreshes with the stored key; expired logs in anonymously.
     */
    public Single<SessionStore> checkSession() {
        if (!sessionStore.isExpired()) {
            if (sessionStore.isExpiringSoon()) {
                // This branch uses the same refresh-and-save step as refreshSession, including the
                // empty write when the store has no current state.
                return authService.refreshWithApiKey(sessionStore.getStateKey())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Function<SessionResponse, SingleSource<? extends SessionStore>>() {
                            @Override
                            public SingleSource<? extends SessionStore> apply(SessionResponse session) {
                                if (sessionStore.getCurrentState() == null) {
                                    sessionStore.saveState(null, 0L, null, null, null);
                                } else {
                                    sessionStore.saveState(session.getToken(), session.getExpiration(), session.getRealm(), session.getOrigin(), session.getCustomId());
                                }
                                return Single.just(sessionStore);
                            }
                        })
                        .observeOn(Schedulers.io());
            }
            // Still moves emission to io, so callers get the store on the same kind of thread as
            // the network routes.
            return Single.just(sessionStore)
                    .observeOn(Schedulers.io());
        }

        // Runs synchronously, when checkSession is called. The sign-out reason is recorded before
        // any subscription, and only for a client session that has state. It is stored through a
        // fresh provider lookup rather than the sessionStore field.
        if (sessionStore.getCurrentState() != null && sessionStore.isClientSession()) {
            SessionStoreProvider.getSessionStore().storeSignOutReason(SignOutReason.SESSION_EXPIRATION);
        }
        // The state key, session id and device id are all read now, at call time, and passed to
        // loginAnonymously.
        return authService.loginAnonymously(sessionStore.getStateKey(), sessionStore.getSessionId(), DeviceInfo.getDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Session, SingleSource<? extends SessionStore>>() {
                    @Override
                    public SingleSource<? extends SessionStore> apply(Session session) {
                        // The expiry check is repeated when the response arrives. If the store was
                        // renewed in the meantime and is no longer expired, the anonymous session
                        // is dropped and the store is emitted as it is.
                        if (sessionStore.isExpired()) {
                            sessionStore.saveState(session.getToken(), session.getExpiration(), session.getRealm(), session.getOrigin(), session.getCustomId());
                        }
                        return Single.just(sessionStore);
                    }
                })
                .observeOn(Schedulers.io());
    }
}
