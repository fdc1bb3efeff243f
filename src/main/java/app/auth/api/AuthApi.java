package app.auth.api;

import app.account.ConditionalLoginResponse;
import api.model.request.AccessTokenAuthRequest;
import api.model.request.ApiKeyRequest;
import api.model.request.DeviceRequest;
import api.model.request.FacebookAuthRequest;
import api.model.request.IdentityAuthRequest;
import api.model.response.SessionResponse;

import i.b.i_2;

import p.b0.o_2;

public interface AuthApi {

    /**
     * Facebook login may register a new account. The no-registration variant below takes the same
     * request type.
     */
    @o_2("v4/auth/login/client/facebook")
    i_2<SessionResponse> loginWithFacebook(
            @p.b0.a FacebookAuthRequest request
    );

    @o_2("v4/auth/login/client/facebook/no-registration")
    i_2<SessionResponse> loginWithFacebookNoRegistration(
            @p.b0.a FacebookAuthRequest request
    );

    /**
     * loginClient and loginClientConditional share IdentityAuthRequest but return different
     * response types.
     */
    @o_2("sauth/v3/auth/login/client")
    i_2<SessionResponse> loginClient(
            @p.b0.a IdentityAuthRequest request
    );

    /**
     * OAuth login without registration uses the same AccessTokenAuthRequest as loginOAuth.
     */
    @o_2("v4/auth/login/client/oauth/no-registration")
    i_2<SessionResponse> loginOAuthNoRegistration(
            @p.b0.a AccessTokenAuthRequest request
    );

    @o_2("sauth/v3/auth/login/client/conditional")
    i_2<ConditionalLoginResponse> loginClientConditional(
            @p.b0.a IdentityAuthRequest request
    );

    /**
     * A refresh is sent with an ApiKeyRequest and yields a full SessionResponse, like a login.
     */
    @o_2("sauth/v3/auth/refresh/client")
    i_2<SessionResponse> refreshToken(
            @p.b0.a ApiKeyRequest request
    );

    @o_2("v4/auth/login/client/oauth")
    i_2<SessionResponse> loginOAuth(
            @p.b0.a AccessTokenAuthRequest request
    );

    /**
     * Anonymous login is keyed by a DeviceRequest, with no user credentials.
     */
    @o_2("sauth/v3/auth/login/client/anonymous")
    i_2<SessionResponse> loginAnonymous(
            @p.b0.a DeviceRequest request
    );
}
