/*
 * Coordinates account, sign-in and sign-out work around one shared SessionStore. Each request
 * method wraps an AccountService, AuthService or AuthManager Single, running it on the io
 * scheduler and delivering it on the Android main thread, inside an AuthCall wrapper. Sign-in and
 * registration flows resolve an identity through resolveIdentity, which may clear the store, and
 * send the store's state key. When a session comes back, they write its token, expiration, origin,
 * custom id and realm into the store. Success listeners then clear, record or refresh session
 * state and reach the injected DoneCallback through clearSession. The instance also listens to
 * four event buses, and a failed push registration is remembered in PushPrefs and consumed the
 * next time an instance is constructed.
 */
package app.account;

import app.account.model.AccountRequest;
import app.account.model.ConditionalLoginResponse;
import app.account.model.CustomerInfo;
import app.account.model.IdentityPayload;
import app.account.model.NoTokenException;
import app.account.model.RegistrationPayload;
import app.account.model.ResultCode;
import app.account.model.SignInResult;
import app.account.model.SignInType;
import app.account.model.auth.AccountListener;
import app.account.model.payload.ConsentOptions;
import app.account.model.payload.ExtraOptions;
import app.account.model.payload.ConsentsRequest;
import app.account.model.payload.UserDataUpdate;
import app.account.model.device.DeviceToken;
import app.account.model.settings.SettingsRequest;
import app.account.model.settings.SubscriptionRequest;
import app.account.session.SessionStore;
import app.account.SessionStoreProvider;
import app.account.session.storage.SessionStorage;
import api.error.ApiFailure;
import app.callbacks.DoneCallback;
import app.callbacks.SimpleCallback;
import app.callbacks.ValueCallback;
import app.sdk.device.DeviceInfo;
import app.auth.flow.AuthCall;
import app.auth.flow.AuthErrorListener;
import app.auth.flow.AuthRequest;
import app.auth.flow.ErrorAwareAuthRequest;
import app.auth.flow.SuccessAwareAuthRequest;
import app.auth.flow.SuccessListener;
import app.auth.flow.ValueAuthCall;
import app.auth.flow.ValueAuthRequest;
import app.auth.flow.ValueAwareAuthRequest;
import app.auth.flow.ValueListener;
import api.service.impl.AuthService;
import api.service.impl.AuthServiceImpl;
import api.service.impl.Session;
import app.model.types.SignOutReason;
import app.identity.AuthToken;
import app.sdk.state.PushPrefs;
import app.storage.prefs.PreferenceStore;
import app.events.ApiKeyEventBus;
import app.events.AuthEventBus;
import app.events.EventListener;
import app.events.EventSource;
import app.events.LogoutEventBus;
import app.events.ProfileEventBus;
import app.device.id.UuidGenerator;
import app.crash.AppLifecycle;
import app.crash.SessionManager;
import app.events.EventTracker;
import tracking.Tracker;
import app.events.custom.ClientCreateEvent;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Objects;

/**
 * Implements EventListener so the constructor can register this instance with the buses; onEvent
 * is the single entry point for all four of them.
 */
public class AccountManager implements EventListener {

    /**
     * Shared state that every sign-in, registration, deletion and sign-out path reads or writes;
     * the anonymous listeners reach it through getSession.
     */
    public final SessionStore sessionStore = SessionStoreProvider.getSessionStore();
    public final AccountService accountService = AccountServiceImpl.getInstance();
    public final AuthService authService = AuthServiceImpl.getInstance();
    public final AuthManager authManager = AuthManager.getInstance();
    /**
     * Holds the pending push registration flag: registerDeviceToken's error listener sets it and
     * clearPendingFlag consumes it.
     */
    public final PushPrefs preferences = PushPrefs.getInstance();
    /**
     * Created per instance and shut down in the constructor; no other method in this class uses
     * it.
     */
    public final SessionManager sessionTracker = new SessionManager();
    /**
     * Run by clearSession, by clearPendingFlag when a push registration is pending, and by onEvent
     * for AuthEventBus events.
     */
    public final DoneCallback callbacks;
    /**
     * Starts as DEFAULT and setAccountListener never stores null; onEvent calls it with no null
     * check.
     */
    public AccountListener accountListener = AccountListener.DEFAULT;

    /**
     * callbacks is assigned first because both clearPendingFlag and an early onEvent use it.
     * Listeners are registered before the tracker is shut down. Last, a flag left by an earlier
     * failed registerDeviceToken runs callbacks once and is reset.
     */
    public AccountManager(DoneCallback callbacks) {
        this.callbacks = callbacks;
        registerEventListeners();
        sessionTracker.shutdown();
        clearPendingFlag();
    }

    /**
     * Runs callbacks and clears EventTracker through clearSession; the success listeners call it
     * after they have changed the store.
     */
    public static void notifySessionCleared(AccountManager accountManager) {
        accountManager.clearSession();
    }

    /**
     * These static accessors are how the anonymous listeners below reach this instance's
     * preferences and store, through AccountManager.this.
     */
    public static PushPrefs getPreferences(AccountManager accountManager) {
        return accountManager.preferences;
    }

    public static SessionStore getSession(AccountManager accountManager) {
        return accountManager.sessionStore;
    }

    /**
     * Copies the arguments into a RegistrationPayload and wraps the request in a plain
     * AuthRequest; this method does not resolve an identity or touch sessionStore.
     */
    public AuthCall registerUser(String login, String password, String email, String country, String phone, String locale) {
        RegistrationPayload payload = buildRegistrationPayload(login, password, email, country, phone, locale);
        // Work runs on the io scheduler and results arrive on the Android main thread; every
        // request in this class uses the same pair, so map steps and listeners run on the main
        // thread.
        Single observable = accountService.register(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return new AuthRequest(observable);
    }

    /**
     * Asks AuthManager to check the session, then maps the resulting store to its current token. A
     * null token throws NoTokenException inside map, which turns the Single into an error, so the
     * caller gets either a non-null token or a failure.
     */
    public ValueAuthCall<AuthToken> getToken() {
        Single<AuthToken> observable = authManager.checkSession()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<SessionStore, AuthToken>() {
                    @Override
                    public AuthToken apply(SessionStore store) throws NoTokenException {
                        AuthToken authToken = store.getCurrentState();
                        if (authToken != null) {
                            return authToken;
                        } else {
                            throw new NoTokenException();
                        }
                    }
                });
        return new ValueAuthRequest<>(observable);
    }

    public ValueAuthCall<SignInResult> signInWithIdentityProvider(String identityProviderToken, SignInType type, String deviceId, ConsentOptions consentOptions, ExtraOptions extraOptions, String customId) {
        // SignInType.IXLERA is refused before any identity resolution or request: the returned
        // call carries an error Single, and signIn is the path for that type.
        if (type == SignInType.IXLERA) {
            Single signInObservable = Single.error(new Throwable("Please use signIn method to log in with Ixlera"));
            return new ValueAuthRequest(signInObservable);
        }
        // The custom id wins over the token when both are given.
        String identify = customId != null ? customId : identityProviderToken;
        // Runs before getStateKey() below, so the API key sent is read after any clear that
        // resolveIdentity triggers.
        String resolved = resolveIdentity(identify);

        // Both the raw identityProviderToken and customId are sent next to the resolved id; the
        // email and password slots are null for provider sign-in.
        Single<SignInResult> observable = authService.conditionalLoginWithIdentity(sessionStore.getStateKey(), identityProviderToken, type, resolved, deviceId, null, null, consentOptions, extraOptions, customId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<ConditionalLoginResponse, SignInResult>() {
                    @Override
                    public SignInResult apply(ConditionalLoginResponse response) {
                        // The store is updated only when a token exists and the code maps to
                        // SUCCESS. Any other code still yields a SignInResult, so the caller sees
                        // non-success outcomes as values, not errors.
                        if (response.getToken() != null && ResultCode.valueOf(response.getResultCode()) == ResultCode.SUCCESS) {
                            getSession(AccountManager.this).update(
                                    response.getToken(),
                                    response.getExpiration(),
                                    response.getOrigin(),
                                    response.getCustomId(),
                                    response.getRealm()
                            );
                        }
                        return new SignInResult(ResultCode.valueOf(response.getResultCode()), response.getCustomer());
                    }
                });

        // For a delivered value, the stored sign-out reason is cleared and then callbacks run
        // through notifySessionCleared.
        return new ValueAwareAuthRequest<SignInResult>(observable, new ValueListener<SignInResult>() {
            @Override
            public void onValue(SignInResult signInResult) {
                getSession(AccountManager.this).clearSignOutReason();
                notifySessionCleared(AccountManager.this);
            }
        });
    }

    /**
     * Only records the reason in sessionStore; no event is posted here. The delete flows,
     * renewSession failures and signOutWithReason use it.
     */
    public void dispatchSessionEvent(SignOutReason reason) {
        sessionStore.storeSignOutReason(reason);
    }

    /**
     * On success the steps run in this order: the reason USER_ACCOUNT_DELETED is stored,
     * clearIdentity clears the store and assigns a fresh timestamp id, then callbacks run. No
     * listener acts on failure.
     */
    public AuthCall deleteAccount(String password) {
        Single observable = accountService.deleteAccount(password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return new SuccessAwareAuthRequest<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                dispatchSessionEvent(SignOutReason.USER_ACCOUNT_DELETED);
                clearIdentity();
                notifySessionCleared(AccountManager.this);
            }
        });
    }

    /**
     * Same success sequence as deleteAccount, for an account addressed by email, uuid and device
     * id.
     */
    public AuthCall deleteEmailAccount(String email, String uuid, String deviceId) {
        Single observable = accountService.deleteEmailAccount(email, uuid, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return new SuccessAwareAuthRequest<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                dispatchSessionEvent(SignOutReason.USER_ACCOUNT_DELETED);
                clearIdentity();
                notifySessionCleared(AccountManager.this);
            }
        });
    }

    /**
     * Reads from sessionStore, whereas resolveIdentity and registerDeviceToken read the id from
     * SessionFacade.
     */
    public String getSessionId() {
        return sessionStore.getSessionId();
    }

    /**
     * Same success sequence as deleteAccount and deleteEmailAccount; only the service endpoint
     * differs.
     */
    public AuthCall deleteSocialAccount(String email, String uuid, String deviceId) {
        Single observable = accountService.deleteSocialAccount(email, uuid, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return new SuccessAwareAuthRequest<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                dispatchSessionEvent(SignOutReason.USER_ACCOUNT_DELETED);
                clearIdentity();
                notifySessionCleared(AccountManager.this);
            }
        });
    }

    // Clears the stored session data when the resolved identity differs from the current one
    public final String resolveIdentity(String identifier) {
        // resolveId must return non-null, since equals is called on it. Example: if the current
        // session id is A and the identifier resolves to B, the store is cleared and B is
        // returned; if it resolves to A, the store is kept. This runs when a sign-in method is
        // called, not when its returned call executes, so building a call that is never executed
        // can still clear the store.
        String resolved = sessionStore.resolveId(identifier);
        if (!resolved.equals(SessionFacade.getSessionId())) {
            sessionStore.clear();
        }
        return resolved;
    }

    public boolean isSignedIn() {
        return sessionStore.isLoggedIn();
    }

    /**
     * Runs the injected callback and clears EventTracker; it does not change sessionStore itself.
     */
    public final void clearSession() {
        callbacks.run();
        EventTracker.clear();
    }

    /**
     * Unlike the other request methods, this executes the login at once instead of returning a
     * call. Success is ignored, and a failure records SYSTEM_SIGN_OUT as the sign-out reason.
     * onEvent reaches it for ApiKeyEventBus events.
     */
    public final void renewSession(String apiKey) {
        Single observable = authManager.login(apiKey);
        new AuthRequest<>(observable).execute(new SimpleCallback() {
            @Override
            public void run() {
            }
        }, new ValueCallback<ApiFailure>() {
            @Override
            public void invoke(ApiFailure v) {
                dispatchSessionEvent(SignOutReason.SYSTEM_SIGN_OUT);
            }
        });
    }

    public AuthCall registerWithIxlera(String email, String password, String deviceId) {
        // Java evaluates arguments left to right, so getStateKey() is read before
        // resolveIdentity(email) can clear the store.
        Single<Session> observable = authService.registerWithIdentity(null, SignInType.IXLERA, sessionStore.getStateKey(), resolveIdentity(email), deviceId, email, password, null, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Session, Session>() {
                    @Override
                    public Session apply(Session session) {
                        // Every emitted Session is written to the store without a check, unlike
                        // signIn, which checks the result code first.
                        getSession(AccountManager.this).update(
                                session.getToken(),
                                session.getExpiration(),
                                session.getOrigin(),
                                session.getCustomId(),
                                session.getRealm()
                        );
                        return session;
                    }
                });

        return new SuccessAwareAuthRequest<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                getSession(AccountManager.this).clearSignOutReason();
                notifySessionCleared(AccountManager.this);
            }
        });
    }

    /**
     * clearSession runs before the lifecycle restart, so callbacks and the tracker clear happen
     * first.
     */
    public final void clearAllData() {
        clearSession();
        (new AppLifecycle()).restart();
    }

    public void changeIdentity(String identity) {
        // The clear comes before storeId, the same order used by clearIdentity, signOut and
        // identify. Example: changeIdentity(null) stores a new timestamp uuid, while a non-null
        // identity is passed to nameUuid.
        sessionStore.clear();
        // A null identity gets a fresh timestamp-based id. Otherwise the id is derived from
        // identity.
        String newId = identity != null ? UuidGenerator.nameUuid(identity) : UuidGenerator.newTimestampUuid();
        sessionStore.storeId(newId);
    }

    /**
     * Same token check as getToken: a missing token surfaces as NoTokenException.
     */
    public AuthCall refreshToken() {
        // Uses refreshSession rather than checkSession; the token mapping that follows is the same
        // as in getToken.
        Single<AuthToken> observable = authManager.refreshSession()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<SessionStore, AuthToken>() {
                    @Override
                    public AuthToken apply(SessionStore store) throws NoTokenException {
                        AuthToken authToken = store.getCurrentState();
                        if (authToken != null) {
                            return authToken;
                        } else {
                            throw new NoTokenException();
                        }
                    }
                });

        // Unlike getToken, this returns a plain call, so the mapped token is not handed to
        // the caller.
        return new AuthRequest(observable);
    }

    /**
     * Sends the email with current DeviceInfo; no listener is attached, so neither the session nor
     * callbacks are affected.
     */
    public AuthCall updateUserData(String email) {
        Single observable = accountService.updateData(email, DeviceInfo.getInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return new AuthRequest(observable);
    }

    public ValueAuthCall<SignInResult> signIn(String email, String password, String deviceId) {
        // resolveIdentity runs before getStateKey is read here, the reverse of registerWithIxlera,
        // so the key sent is the one left after any clear. Email and password fill the credential
        // slots and the provider token is null.
        String resolved = resolveIdentity(email);
        Single<SignInResult> observable = authService.conditionalLoginWithIdentity(sessionStore.getStateKey(), null, SignInType.IXLERA, resolved, deviceId, email, password, null, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<ConditionalLoginResponse, SignInResult>() {
                    @Override
                    public SignInResult apply(ConditionalLoginResponse conditionalLoginResponse) {
                        // Same rule as signInWithIdentityProvider: the session is updated only when
                        // a token is present and the code is SUCCESS.
                        if (conditionalLoginResponse.getToken() != null && ResultCode.valueOf(conditionalLoginResponse.getResultCode()) == ResultCode.SUCCESS) {
                            getSession(AccountManager.this).update(
                                    conditionalLoginResponse.getToken(),
                                    conditionalLoginResponse.getExpiration(),
                                    conditionalLoginResponse.getOrigin(),
                                    conditionalLoginResponse.getCustomId(),
                                    conditionalLoginResponse.getRealm()
                            );
                        }
                        return new SignInResult(ResultCode.valueOf(conditionalLoginResponse.getResultCode()), conditionalLoginResponse.getCustomer());
                    }
                });

        // Same listener as signInWithIdentityProvider: the stored sign-out reason is cleared and
        // callbacks run.
        return new ValueAwareAuthRequest<SignInResult>(observable, new ValueListener<SignInResult>() {
            @Override
            public void onValue(SignInResult signInResult) {
                getSession(AccountManager.this).clearSignOutReason();
                notifySessionCleared(AccountManager.this);
            }
        });
    }

    public AuthCall changeEmail(String email) {
        // The session id is read from sessionStore when the call is built, not when it executes.
        Single observable = accountService.changeEmail(getSessionId(), email, DeviceInfo.getInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return new AuthRequest(observable);
    }

    /**
     * Used after account deletion: the store is wiped and given a fresh timestamp-based id, so the
     * id stored afterwards is a new one rather than the deleted account's.
     */
    public void clearIdentity() {
        sessionStore.clear();
        String newId = UuidGenerator.newTimestampUuid();
        sessionStore.storeId(newId);
    }

    /**
     * Registers this instance with all four buses; onEvent tells them apart by class. The
     * constructor calls it.
     */
    public final void registerEventListeners() {
        LogoutEventBus.getInstance().addListener(this);
        ProfileEventBus.getInstance().addListener(this);
        AuthEventBus.getInstance().addListener(this);
        ApiKeyEventBus.getInstance().addListener(this);
    }

    /**
     * When the flag is set, callbacks run once and the flag is reset to false. A later
     * construction then does nothing until another registerDeviceToken failure sets it again.
     */
    public final void clearPendingFlag() {
        if (preferences.isRegisterForPush()) {
            callbacks.run();
            preferences.setRegisterForPush(false);
        }
    }

    @Override
    public void onEvent(EventSource eventSource, HashMap<String, Object> payload) {
        // Matching uses getClass() ==, so only the exact bus classes match, not subclasses. The
        // checks are independent ifs, and an event that matches none is ignored.
        if (eventSource.getClass() == AuthEventBus.class) {
            callbacks.run();
        }

        if (eventSource.getClass() == LogoutEventBus.class) {
            LogoutEventBus logoutEventBus = (LogoutEventBus) eventSource;
            // The payload must hold a SignOutReason under reasonKey; a missing key gives the
            // listener a null reason, because HashMap.get returns null.
            SignOutReason reason = (SignOutReason) payload.get(LogoutEventBus.reasonKey);
            accountListener.onSignOut(reason);
        }

        if (eventSource.getClass() == ProfileEventBus.class) {
            accountListener.onProfileEvent();
        }

        if (eventSource.getClass() == ApiKeyEventBus.class) {
            // The value under apiKeyName must be a String; it goes straight to renewSession, which
            // starts a login at once.
            renewSession((String) payload.get(ApiKeyEventBus.apiKeyName));
        }
    }

    /**
     * Session id and device info are set for every type. For SignInType.IXLERA the email goes into
     * the identity field. For any other type the email is set as email and the identity argument
     * is put in the password field. deleteAccountWithIdentity is its caller in this class.
     */
    public final IdentityPayload buildIdentityPayload(String email, SignInType signInType, String identity) {
        IdentityPayload payload = new IdentityPayload();
        payload.setSessionId(getSessionId());
        payload.setDeviceInfo(DeviceInfo.getInfo());

        if (signInType == SignInType.IXLERA) {
            payload.setType(signInType.getValue());
            payload.setIdentity(email);
        } else {
            payload.setType(signInType.getValue());
            payload.setEmail(email);
            payload.setPassword(identity);
        }

        return payload;
    }

    /**
     * Copies the six arguments into a new payload without checks; null values pass through as
     * given.
     */
    public final RegistrationPayload buildRegistrationPayload(String login, String password, String email, String country, String phone, String locale) {
        RegistrationPayload payload = new RegistrationPayload();
        payload.setLogin(login);
        payload.setPassword(password);
        payload.setPhone(phone);
        payload.setEmail(email);
        payload.setCountry(country);
        payload.setLocale(locale);
        return payload;
    }

    /**
     * Like updateConsents, updateSettings, updateSubscriptions and the other plain AuthRequest
     * methods, this attaches no listener, so the session and callbacks are not affected.
     */
    public AuthCall updateAccountData(AccountRequest request) {
        Single observable = accountService.updateAccountData(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return new AuthRequest(observable);
    }

    public AuthCall updateConsents(ConsentsRequest request) {
        Single observable = accountService.updateConsents(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return new AuthRequest(observable);
    }

    public AuthCall saveUserProfile(UserDataUpdate userDataUpdate) {
        // Changes the caller's object: its identity is replaced by the resolved id, which may
        // clear the store, and current DeviceInfo is attached before the request is built.
        userDataUpdate.setIdentity(resolveIdentity(userDataUpdate.getIdentity()));
        userDataUpdate.setDeviceInfo(DeviceInfo.getInfo());

        Single observable = accountService.updateProfile(userDataUpdate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return new SuccessAwareAuthRequest<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                // On success the store is refreshed rather than updated from a response, and the
                // sign-out reason is left as it is, unlike the sign-in flows.
                getSession(AccountManager.this).refresh();
                notifySessionCleared(AccountManager.this);
            }
        });
    }

    public AuthCall updateSettings(SettingsRequest settingsRequest) {
        Single observable = accountService.updateSettings(settingsRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return new AuthRequest(observable);
    }

    public AuthCall updateSubscriptions(SubscriptionRequest subscriptions) {
        Single observable = accountService.updateSubscriptions(subscriptions)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return new AuthRequest(observable);
    }

    public AuthCall registerDeviceToken(DeviceToken token) {
        // The session id comes from SessionFacade and is read when the call is built, not when it
        // executes.
        String sessionId = SessionFacade.getSessionId();

        Single observable = accountService.registerPushToken(sessionId, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // On failure the registration is flagged to be retried on the next start
        return new ErrorAwareAuthRequest(observable, new AuthErrorListener() {
            @Override
            public void onError(ApiFailure error) {
                // The next AccountManager constructor sees this flag in clearPendingFlag, runs
                // callbacks and resets the flag.
                getPreferences(AccountManager.this).setRegisterForPush(true);
            }
        });
    }

    public AuthCall registerWithIdentityProvider(String identityProviderToken, SignInType type, String deviceId, ConsentOptions consentOptions, ExtraOptions extraOptions, String customId) {
        // Rejected up front as in signInWithIdentityProvider. The returned call fails without
        // sending a request.
        if (type == SignInType.IXLERA) {
            Single signInObservable = Single.error(new Throwable("Please use signIn method to log in with Ixlera"));
            return new AuthRequest(signInObservable);
        }

        // Resolution prefers customId. getStateKey is read after resolveIdentity, so a clear that
        // resolveIdentity causes is reflected in the key sent.
        String identify = customId != null ? customId : identityProviderToken;
        String resolved = resolveIdentity(identify);
        Single<Session> observable = authService.registerWithIdentity(identityProviderToken, type, sessionStore.getStateKey(), resolved, deviceId, null, null, consentOptions, extraOptions, customId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Session, Session>() {
                    @Override
                    public Session apply(Session session) {
                        // Every emitted Session is stored without a check, as in the other
                        // register and login flows that return a Session.
                        getSession(AccountManager.this).update(
                                session.getToken(),
                                session.getExpiration(),
                                session.getOrigin(),
                                session.getCustomId(),
                                session.getRealm()
                        );
                        return session;
                    }
                });

        return new SuccessAwareAuthRequest<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                getSession(AccountManager.this).clearSignOutReason();
                notifySessionCleared(AccountManager.this);
            }
        });
    }

    public AuthCall changeNickname(String nickname, String id) {
        Single observable = accountService.changeNickname(nickname, id, DeviceInfo.getInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return new AuthRequest(observable);
    }

    public AuthCall registerWithFacebook(String facebookToken, String deviceId, ConsentOptions consentOptions, ExtraOptions extraOptions, String customIdentify) {
        // Falls back to the Facebook token when no custom identifier is given.
        String identify = customIdentify == null ? facebookToken : customIdentify;
        String resolved = resolveIdentity(identify);

        // customIdentify is used only for resolution; unlike registerWithAccessToken, it is not
        // passed to the service.
        Single<Session> observable = authService.registerWithFacebook(facebookToken, sessionStore.getStateKey(), resolved, deviceId, consentOptions, extraOptions)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Session, Session>() {
                    @Override
                    public Session apply(Session session) {
                        getSession(AccountManager.this).update(
                                session.getToken(),
                                session.getExpiration(),
                                session.getOrigin(),
                                session.getCustomId(),
                                session.getRealm()
                        );
                        return session;
                    }
                });

        return new SuccessAwareAuthRequest<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                getSession(AccountManager.this).clearSignOutReason();
                notifySessionCleared(AccountManager.this);
            }
        });
    }

    /**
     * logoutOthers is a boxed Boolean passed through as given, so a null reaches the service
     * unchanged.
     */
    public AuthCall changePassword(String current, String next, Boolean logoutOthers) {
        Single observable = accountService.changePassword(current, next, DeviceInfo.getInfo(), logoutOthers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return new AuthRequest(observable);
    }

    public AuthCall loginWithFacebook(String facebookToken, String deviceId, String customIdentify) {
        // The custom identify is used for identity resolution when present, otherwise the token.
        String identify = customIdentify == null ? facebookToken : customIdentify;
        String resolved = resolveIdentity(identify);

        // As in registerWithFacebook, no custom id is sent; consent and extra options are not part
        // of this login.
        Single<Session> observable = authService.loginWithFacebook(facebookToken, sessionStore.getStateKey(), resolved, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Session, Session>() {
                    @Override
                    public Session apply(Session session) {
                        getSession(AccountManager.this).update(
                                session.getToken(),
                                session.getExpiration(),
                                session.getOrigin(),
                                session.getCustomId(),
                                session.getRealm()
                        );
                        return session;
                    }
                });

        return new SuccessAwareAuthRequest<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                getSession(AccountManager.this).clearSignOutReason();
                notifySessionCleared(AccountManager.this);
            }
        });
    }

    public AuthCall setMarketingConsent(String id, boolean consent) {
        Single observable = accountService.setMarketingConsent(id, consent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return new AuthRequest(observable);
    }

    public ValueAuthCall<CustomerInfo> fetchAccountInfo() {
        Single<CustomerInfo> observable = accountService.fetchCustomer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // The listener saves each delivered CustomerInfo to PreferenceStore; sessionStore is not
        // touched.
        return new ValueAwareAuthRequest<CustomerInfo>(observable, new ValueListener<CustomerInfo>() {
            @Override
            public void onValue(CustomerInfo customerInfo) {
                PreferenceStore.getInstance().onSave(customerInfo);
            }
        });
    }

    /**
     * A null listener falls back to DEFAULT, so this setter never leaves accountListener null for
     * onEvent to call.
     */
    public void setAccountListener(AccountListener listener) {
        if (listener == null) {
            this.accountListener = AccountListener.DEFAULT;
        } else {
            this.accountListener = listener;
        }
    }

    /**
     * The lifecycle is started first, then the reason is recorded. A fresh timestamp id is stored
     * without clearing the store, unlike signOut and clearIdentity.
     */
    public void signOutWithReason(SignOutReason reason) {
        (new AppLifecycle()).start();
        dispatchSessionEvent(reason);
        String newId = UuidGenerator.newTimestampUuid();
        sessionStore.storeId(newId);
    }

    /**
     * Order: drop the stored session, set the given uuid, clear the store, store a fresh id,
     * then run clearAllData (callbacks, tracker clear, lifecycle restart).
     */
    public void signOut(String uuid) {
        SessionStorage.getInstance().setToken(null);
        sessionStore.setSessionId(uuid);
        sessionStore.clear();
        String newId = UuidGenerator.newTimestampUuid();
        sessionStore.storeId(newId);
        // clearAllData runs last, so callbacks, the EventTracker clear and the lifecycle restart
        // all follow the new id being stored.
        clearAllData();
    }

    /**
     * At least one of email and uniqueIdentify must be non-null; otherwise requireNonNull throws
     * NullPointerException with the given message. extra must be non-null, since at least one put
     * always runs. Example: with email null and uniqueIdentify u1, customIdentify=u1 is added and
     * nameUuid(u1) is stored; with email x and u1, both keys are added and nameUuid(x) is stored.
     */
    public void identify(String email, String uniqueIdentify, HashMap<String, Object> extra) {
        if (email == null) {
            Objects.requireNonNull(uniqueIdentify, "recognizeAnonymous method. Both arguments are null. At least one parameter is needed.");
        }

        if (uniqueIdentify != null) {
            extra.put("customIdentify", uniqueIdentify);
        } else {
            uniqueIdentify = null;
        }

        if (email != null) {
            extra.put("email", email);
        } else {
            email = uniqueIdentify;
        }

        sessionStore.clear();
        String newId = UuidGenerator.nameUuid(email);
        sessionStore.storeId(newId);
        // The event is tracked after the new id is stored and carries the caller's extra map with
        // the added keys.
        Tracker.track(new ClientCreateEvent(extra));
    }

    public AuthCall updateAccount(String profileId) {
        Single observable = accountService.updateAccount(profileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return new AuthRequest(observable);
    }

    /**
     * The payload is built by buildIdentityPayload, so for SignInType.IXLERA the email is sent as
     * the identity. Success follows the same sequence as deleteAccount.
     */
    public AuthCall deleteAccountWithIdentity(String email, SignInType signInType, String identity) {
        IdentityPayload payload = buildIdentityPayload(email, signInType, identity);
        Single observable = accountService.deleteAccountWithIdentity(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return new SuccessAwareAuthRequest<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                dispatchSessionEvent(SignOutReason.USER_ACCOUNT_DELETED);
                clearIdentity();
                notifySessionCleared(AccountManager.this);
            }
        });
    }

    public AuthCall updateLocale(String language, String country) {
        // Sends language, the current sessionStore id, country and device info in that order.
        Single observable = accountService.updateLocale(language, getSessionId(), country, DeviceInfo.getInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return new AuthRequest(observable);
    }

    public AuthCall registerWithAccessToken(String accessToken, String deviceId, ConsentOptions consentOptions, ExtraOptions extraOptions, String customIdentify) {
        String identify = customIdentify != null ? customIdentify : accessToken;
        String resolved = resolveIdentity(identify);

        // Unlike the Facebook flows, customIdentify is also forwarded to the service as given,
        // possibly null, next to the resolved id.
        Single<Session> observable = authService.registerWithAccessToken(accessToken, sessionStore.getStateKey(), resolved, deviceId, customIdentify, consentOptions, extraOptions)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Session, Session>() {
                    @Override
                    public Session apply(Session session) {
                        getSession(AccountManager.this).update(
                                session.getToken(),
                                session.getExpiration(),
                                session.getOrigin(),
                                session.getCustomId(),
                                session.getRealm()
                        );
                        return session;
                    }
                });

        return new SuccessAwareAuthRequest<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                getSession(AccountManager.this).clearSignOutReason();
                notifySessionCleared(AccountManager.this);
            }
        });
    }

    public AuthCall loginWithAccessToken(String accessToken, String deviceId, String customId) {
        // Resolution uses customId when present, otherwise the token, while the raw customId is still
        // sent as given.
        String resolved = resolveIdentity(customId != null ? customId : accessToken);

        Single<Session> observable = authService.loginWithAccessToken(accessToken, sessionStore.getStateKey(), resolved, deviceId, customId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Session, Session>() {
                    @Override
                    public Session apply(Session session) {
                        // Stored without a check; on success the sign-out reason is cleared and
                        // callbacks run, the same ending as registerWithAccessToken.
                        getSession(AccountManager.this).update(
                                session.getToken(),
                                session.getExpiration(),
                                session.getOrigin(),
                                session.getCustomId(),
                                session.getRealm()
                        );
                        return session;
                    }
                });

        return new SuccessAwareAuthRequest<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                getSession(AccountManager.this).clearSignOutReason();
                notifySessionCleared(AccountManager.this);
            }
        });
    }
}
