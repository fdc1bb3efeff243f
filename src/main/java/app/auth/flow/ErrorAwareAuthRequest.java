package app.auth.flow;

import api.error.ApiFailure;

/**
 * Wraps a api request and passes the api error to a {@link AuthErrorListener}
 * when the request fails.
 */
public class ErrorAwareAuthRequest<T> extends AuthRequest<T> {
    public final AuthErrorListener errorListener;

    public ErrorAwareAuthRequest(io.reactivex.Single<T> observable, AuthErrorListener errorListener) {
        super(observable);
        this.errorListener = errorListener;
    }

    @Override
    public void handleError(Throwable throwable) {
        // The listener receives its own ApiFailure, built separately from the one the error
        // callback gets.
        ApiFailure failure = new ApiFailure(throwable);
        // The listener runs before the error callback, so the callback can rely on its effects.
        errorListener.onError(failure);
        super.handleError(throwable);
    }
}
