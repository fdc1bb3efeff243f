/*
 * Implements AuthService by building a request object from the arguments and sending it through
 * the AuthApi proxy held in the inherited service field. For the calls that produce a session, the
 * SessionResponse is then mapped into a Session. Each Session call starts from Single.just(new
 * Session()) and flatMaps into the service call, so the request is created only when someone
 * subscribes. conditionalLoginWithIdentity follows the same shape but emits the server's response
 * directly, while refreshWithApiKey calls service at once. getInstance keeps one shared instance
 * in a static field.
 */
package api.service.impl;

import app.sdk.config.ApiConfig;
import app.sdk.config.DefaultApiConfig;
import app.account.model.ConditionalLoginResponse;
import app.account.model.SignInType;
import app.account.model.payload.ConsentOptions;
import app.account.model.payload.ExtraOptions;
import app.auth.api.AuthApi;
import api.model.request.AccessTokenAuthRequest;
import api.model.request.ApiKeyRequest;
import api.model.request.DeviceRequest;
import api.model.request.FacebookAuthRequest;
import api.model.request.IdentityAuthRequest;
import api.model.response.SessionResponse;
import api.service.ServiceCall;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/**
 * Calls AuthApi and copies each SessionResponse into a Session. A failure from service reaches the
 * subscriber as an error and leaves the Session untouched.
 */
public class AuthServiceImpl extends ServiceCall<AuthApi> implements AuthService {

    /**
     * getInstance reads and fills this field. It is public and not final, so any assignment here
     * changes what later getInstance calls return, and setting it to null makes the next call
     * build a new one.
     */
    public static AuthService instance;

    /**
     * Hands the config and AuthApi.class to ServiceCall, which supplies the service field that
     * every method below calls.
     */
    public AuthServiceImpl(ApiConfig apiConfig) {
        super(apiConfig, AuthApi.class);
    }

    /**
     * Created on the first call with the AuthApiConfig current at that moment; later config
     * changes do not reach this instance.
     */
    public static AuthService getInstance() {
        // Only this null check guards creation, so the config is read on the first call that finds
        // the field empty and not again while it stays set.
        if (instance == null) {
            ApiConfig config = DefaultApiConfig.getInstance();
            // This is the only place in the class that reads DefaultApiConfig.getInstance().
            instance = new AuthServiceImpl(config);
        }
        return instance;
    }

    @Override
    public Single<Session> loginWithFacebook(
            final String facebookToken, final String apiKey, final String uuid, final String deviceId) {

        // new Session() is created when this method runs, not on subscription, so subscribing
        // twice to the returned Single updates and emits the same Session object. The request
        // itself is built inside flatMap, at subscription.
        return Single.just(new Session())
                .flatMap(
                        new Function<Session, SingleSource<? extends Session>>() {
                            // flatMap turns any exception thrown in here into an error on the
                            // returned Single, including one from the FacebookAuthRequest
                            // constructor or from loginFacebook itself.
                            @Override
                            public SingleSource<? extends Session> apply(final Session session) throws Exception {
                                // Login sends no agreements or extra, so those fields stay null in
                                // the body.
                                return service
                                        .loginFacebook(new FacebookAuthRequest(facebookToken, apiKey, uuid, deviceId, null, null))
                                        .map(
                                                new Function<SessionResponse, Session>() {
                                                    // Runs only after loginFacebook emits a response,
                                                    // and the value that update returns is what
                                                    // subscribers receive.
                                                    @Override
                                                    public Session apply(SessionResponse sessionResponse) throws Exception {
                                                        // update takes realm before origin, unlike
                                                        // SessionResponse's field order, so keep the
                                                        // argument positions when editing.
                                                        return session.update(
                                                                sessionResponse.getToken(),
                                                                sessionResponse.getExpiration(),
                                                                sessionResponse.getRealm(),
                                                                sessionResponse.getOrigin(),
                                                                sessionResponse.getCustomId());
                                                    }
                                                });
                            }
                        });
    }


    @Override
    public Single<Session> loginAnonymously(final String apiKey, final String uuid, final String deviceId) {

        // Same pattern as loginWithFacebook: one Session per call, filled from the device login
        // response.
        return Single.just(new Session())
                .flatMap(
                        new Function<Session, SingleSource<? extends Session>>() {
                            // As in the other methods, an exception from the DeviceRequest
                            // constructor or from loginAnonymous surfaces as an error on the
                            // Single.
                            @Override
                            public SingleSource<? extends Session> apply(final Session session)
                                    throws Exception {
                                // DeviceRequest carries only apiKey, uuid and deviceId, so no
                                // token, customId or agreements are sent for this login.
                                return service
                                        .loginAnonymous(new DeviceRequest(apiKey, uuid, deviceId))
                                        .map(
                                                new Function<SessionResponse, Session>() {
                                                    @Override
                                                    public Session apply(SessionResponse sessionResponse)
                                                            throws Exception {
                                                        // This call sends no customId, so the Session's
                                                        // customId can only come from the response.
                                                        return session.update(
                                                                sessionResponse.getToken(),
                                                                sessionResponse.getExpiration(),
                                                                sessionResponse.getRealm(),
                                                                sessionResponse.getOrigin(),
                                                                sessionResponse.getCustomId());
                                                    }
                                                });
                            }
                        });
    }

    @Override
    public Single<Session> registerWithAccessToken(
            final String accessToken,
            final String apiKey,
            final String uuid,
            final String deviceId,
            final String customId,
            final ConsentOptions agreements,
            final ExtraOptions extra) {

       // Registration passes agreements and extra through; null values leave those request fields
       // null.
       return Single.just(new Session())
                .flatMap(
                        new Function<Session, SingleSource<? extends Session>>() {
                            // The request is built here, at subscription. The ConsentOptions and
                            // ExtraOptions references are therefore handed over when the Single is
                            // subscribed, and changes made to those objects before then are
                            // included.
                            @Override
                            public SingleSource<? extends Session> apply(final Session session) throws Exception {
                                // The constructor order matches this method's parameters exactly.
                                // For example, registerWithAccessToken("t", "k", "u", "d", "c", a,
                                // e) sends AccessTokenAuthRequest("t", "k", "u", "d", "c", a, e).
                                return service.registerAccessToken(new AccessTokenAuthRequest(
                                                accessToken, apiKey, uuid, deviceId, customId, agreements, extra))
                                        .map(
                                                new Function<SessionResponse, Session>() {
                                                    @Override
                                                    public Session apply(SessionResponse sessionResponse) throws Exception {
                                                        // The Session's customId is read from the response's
                                                        // getCustomId, not from the customId argument sent
                                                        // in the request.
                                                        return session.update(
                                                                sessionResponse.getToken(),
                                                                sessionResponse.getExpiration(),
                                                                sessionResponse.getRealm(),
                                                                sessionResponse.getOrigin(),
                                                                sessionResponse.getCustomId());
                                                    }
                                                });
                            }
                        });
    }

    /**
     * The parameter order differs from the request. identityProviderToken comes first here but
     * fifth in IdentityAuthRequest, after the provider, apiKey, uuid and deviceId.
     */
    @Override
    public Single<Session> registerWithIdentity(final String identityProviderToken,
        final SignInType signInType, final String apiKey, final String uuid, final String deviceId, final String email,
        final String password, final ConsentOptions agreements, final ExtraOptions extra, final String customId) {

       return Single.just(new Session())
                .flatMap(
                        new Function<Session, SingleSource<? extends Session>>() {
                            @Override
                            public SingleSource<? extends Session> apply(final Session session) throws Exception {
                                // signInType.getIdentityProvider() runs at subscription. A null
                                // signInType therefore surfaces as an error from the Single, not
                                // as an exception from this method.
                                return service
                                        .registerIdentity(new IdentityAuthRequest(
                                            signInType.getIdentityProvider(),
                                            apiKey,
                                            uuid,
                                            deviceId,
                                            identityProviderToken,
                                            email,
                                            password,
                                            agreements,
                                            extra,
                                            customId
                                        ))
                                        .map(
                                                new Function<SessionResponse, Session>() {
                                                    @Override
                                                    public Session apply(SessionResponse sessionResponse) throws Exception {
                                                        // Only response fields reach the Session. Email and
                                                        // password go out in the request and are not kept.
                                                        return session.update(
                                                                sessionResponse.getToken(),
                                                                sessionResponse.getExpiration(),
                                                                sessionResponse.getRealm(),
                                                                sessionResponse.getOrigin(),
                                                                sessionResponse.getCustomId());
                                                    }
                                                });
                            }
                        });
    }

    /**
     * Here apiKey, token and signInType arrive in that order, but the request is built in the same
     * order as in registerWithIdentity: provider, apiKey, uuid, deviceId, token.
     */
    @Override public Single<ConditionalLoginResponse> conditionalLoginWithIdentity(
        final String apiKey,
        final String identityProviderToken,
        final SignInType signInType,
        final String uuid,
        final String deviceId,
        final String email,
        final String password,
        final ConsentOptions agreements,
        final ExtraOptions extra,
        final String customId
    ) {

        // The seed ConditionalLoginResponse is discarded, and subscribers get the one
        // service.loginConditional returns. The conditional login uses the same request body as
        // identity registration.
        return Single.just(new ConditionalLoginResponse())
            .flatMap(new Function<ConditionalLoginResponse, SingleSource<? extends ConditionalLoginResponse>>() {
                // The request is built here, so a null signInType becomes an error on the Single,
                // just as in registerWithIdentity.
                @Override public SingleSource<? extends ConditionalLoginResponse> apply(final ConditionalLoginResponse conditionalLoginResponse) throws Exception {
                    // No Session is created or updated on this path.
                    return service.loginConditional(new IdentityAuthRequest(
                        signInType.getIdentityProvider(),
                        apiKey,
                        uuid,
                        deviceId,
                        identityProviderToken,
                        email,
                        password,
                        agreements,
                        extra,
                        customId
                    ));
                }
            });
    }

    /**
     * Every subscription to the returned Single reuses the one ApiKeyRequest built here.
     */
    @Override
    public Single<SessionResponse> refreshWithApiKey(String apiKey) {
        // Unlike the other methods, this is not wrapped in flatMap: ApiKeyRequest and the service
        // Single are created when this method runs, and the raw SessionResponse is returned
        // without a Session.
        return service.refresh(new ApiKeyRequest(apiKey));
    }

    /**
     * Both agreements and extra are forwarded as given, null included, the same as in
     * registerWithAccessToken.
     */
    @Override
    public Single<Session> registerWithFacebook(
        final String facebookToken,
        final String apiKey,
        final String uuid,
        final String deviceId,
        final ConsentOptions agreements,
        final ExtraOptions extra
    ) {

        // Unlike loginWithFacebook, agreements and extra reach the request body.
        return Single.just(new Session())
            .flatMap(new Function<Session, SingleSource<? extends Session>>() {
                // Calls registerFacebook, a different endpoint from the loginFacebook used by
                // loginWithFacebook, even though both take a FacebookAuthRequest.
                @Override
                public SingleSource<? extends Session> apply(final Session session)
                    throws Exception {
                    // For example, registerWithFacebook("f", "k", "u", "d", a, e) builds
                    // FacebookAuthRequest("f", "k", "u", "d", a, e), whereas loginWithFacebook
                    // with the same first four arguments would pass null and null for the last
                    // two.
                    return service.registerFacebook(
                        new FacebookAuthRequest(facebookToken, apiKey, uuid, deviceId,
                            agreements, extra))
                        .map(
                            new Function<SessionResponse, Session>() {
                                @Override
                                public Session apply(SessionResponse sessionResponse)
                                    throws Exception {
                                    return session.update(
                                        sessionResponse.getToken(),
                                        sessionResponse.getExpiration(),
                                        sessionResponse.getRealm(),
                                        sessionResponse.getOrigin(),
                                        sessionResponse.getCustomId());
                                }
                            });
                }
            });
    }

    @Override public Single<Session> loginWithAccessToken(
        final String accessToken,
        final String apiKey,
        final String uuid,
        final String deviceId,
        final String customId
    ) {
        return Single.just(new Session())
            .flatMap(
                new Function<Session, SingleSource<? extends Session>>() {
                    @Override
                    public SingleSource<? extends Session> apply(final Session session) throws Exception {
                        // Differs from registerWithAccessToken only in the endpoint called and in
                        // sending null agreements and extra.
                        return service
                            .loginAccessToken(new AccessTokenAuthRequest(accessToken, apiKey, uuid, deviceId, customId, null, null)).map(
                                new Function<SessionResponse, Session>() {
                                    @Override
                                    public Session apply(SessionResponse sessionResponse) throws Exception {
                                        // This uses the same five-field copy order as every other
                                        // Session method, so a change to the order in one of them
                                        // has to be made in all six.
                                        return session.update(
                                            sessionResponse.getToken(),
                                            sessionResponse.getExpiration(),
                                            sessionResponse.getRealm(),
                                            sessionResponse.getOrigin(),
                                            sessionResponse.getCustomId());
                                    }
                                });
                    }
                });
    }
}
