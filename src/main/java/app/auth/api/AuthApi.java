/*
 * Retrofit service for client sign-in. Each method POSTs a request body to a path relative to the
 * base URL and returns an RxJava Single, which Retrofit's adapter sends when it is subscribed.
 * Paths mix the v4 and sauth/v3 prefixes.
 */
package app.auth.api;

import app.account.model.ConditionalLoginResponse;
import api.model.request.AccessTokenAuthRequest;
import api.model.request.ApiKeyRequest;
import api.model.request.DeviceRequest;
import api.model.request.FacebookAuthRequest;
import api.model.request.IdentityAuthRequest;
import api.model.response.SessionResponse;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthApi {

    /**
     * This is the registering variant. The no-registration path below takes the same
     * FacebookAuthRequest.
     */
    @POST("v4/auth/login/client/facebook")
    Single<SessionResponse> registerFacebook(
            @Body FacebookAuthRequest request
    );

    @POST("v4/auth/login/client/facebook/no-registration")
    Single<SessionResponse> loginFacebook(
            @Body FacebookAuthRequest request
    );

    /**
     * registerIdentity and loginConditional share IdentityAuthRequest but return different
     * response types.
     */
    @POST("sauth/v3/auth/login/client")
    Single<SessionResponse> registerIdentity(
            @Body IdentityAuthRequest request
    );

    /**
     * OAuth login without registration uses the same AccessTokenAuthRequest as registerAccessToken.
     */
    @POST("v4/auth/login/client/oauth/no-registration")
    Single<SessionResponse> loginAccessToken(
            @Body AccessTokenAuthRequest request
    );

    @POST("sauth/v3/auth/login/client/conditional")
    Single<ConditionalLoginResponse> loginConditional(
            @Body IdentityAuthRequest request
    );

    /**
     * Sends an ApiKeyRequest and yields the same SessionResponse as the login calls.
     */
    @POST("sauth/v3/auth/refresh/client")
    Single<SessionResponse> refresh(
            @Body ApiKeyRequest request
    );

    /**
     * Registering counterpart of loginAccessToken; its path lacks the no-registration suffix.
     */
    @POST("v4/auth/login/client/oauth")
    Single<SessionResponse> registerAccessToken(
            @Body AccessTokenAuthRequest request
    );

    /**
     * Takes a DeviceRequest rather than an identity or token request.
     */
    @POST("sauth/v3/auth/login/client/anonymous")
    Single<SessionResponse> loginAnonymous(
            @Body DeviceRequest request
    );
}
