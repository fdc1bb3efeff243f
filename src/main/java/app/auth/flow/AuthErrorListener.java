package app.auth.flow;

import api.error.ApiFailure;

/**
 * Notifies when the api request fails. Responds with the api error.
 */
public interface AuthErrorListener {
    /**
     * Notifies with the api error  when request fails
     *
     * @param failure api error
     */
    void onError(ApiFailure failure);
}
