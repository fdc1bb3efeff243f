/*
 * Declares the authentication calls that AuthServiceImpl makes against AuthApi. Each call returns
 * an RxJava Single that emits once or fails. Nearly every call takes apiKey, uuid and deviceId.
 * The register calls and conditionalLoginWithIdentity also take ConsentOptions and ExtraOptions,
 * while loginWithFacebook, loginAnonymously and loginWithAccessToken take neither.
 */
package api.service.impl;

import app.account.model.ConditionalLoginResponse;
import app.account.model.SignInType;
import app.account.model.payload.ConsentOptions;
import app.account.model.payload.ExtraOptions;
import api.model.response.SessionResponse;

import io.reactivex.Single;

/**
 * Every login and register call except refreshWithApiKey yields a Session. refreshWithApiKey
 * yields the raw SessionResponse, and conditionalLoginWithIdentity yields the server's
 * ConditionalLoginResponse.
 */
public interface AuthService {

    /**
     * In AuthServiceImpl, the request for this call carries null agreements and extra.
     * registerWithFacebook takes the same first four arguments plus both of those.
     */
    Single<Session> loginWithFacebook(
            String facebookToken, String apiKey, String uuid, String deviceId);

    Single<Session> loginAnonymously(String apiKey, String uuid, String deviceId);

    Single<Session> registerWithAccessToken(
            String accessToken,
            String apiKey,
            String uuid,
            String deviceId,
            String customId,
            ConsentOptions agreements,
            ExtraOptions extra);


    /**
     * signInType supplies the identity provider, and the token, email and password all go into one
     * IdentityAuthRequest.
     */
    Single<Session> registerWithIdentity(
        String identityProviderToken,
        SignInType signInType,
        String apiKey,
        String uuid,
        String deviceId,
        String email,
        String password,
        ConsentOptions agreements,
        ExtraOptions extra,
        String customId);


    /**
     * Takes only the apiKey, so no uuid or deviceId travels with the refresh request.
     */
    Single<SessionResponse> refreshWithApiKey(String apiKey);

    Single<Session> registerWithFacebook(String facebookToken, String apiKey, String uuid, String deviceId,
        ConsentOptions agreements, ExtraOptions extra);

    Single<Session> loginWithAccessToken(String accessToken, String apiKey, String uuid, String deviceId,
        String customId);

    /**
     * Unlike registerWithIdentity, apiKey comes first here and the token second; both end with
     * customId after extra.
     */
    Single<ConditionalLoginResponse> conditionalLoginWithIdentity(String apiKey, String identityProviderToken,
                                               SignInType signInType, String uuid, String deviceId, String email, String password,
                                               ConsentOptions agreements, ExtraOptions extra, String customId);
}
