package app.auth.flow;

/**
 * Wraps an api call and informs the {@link SuccessListener}
 * when it succeeds
 */
public class SuccessAwareAuthRequest<T> extends AuthRequest<T> {
    public final SuccessListener successListener;

    public SuccessAwareAuthRequest(io.reactivex.Single<T> observable, SuccessListener successListener) {
        super(observable);
        this.successListener = successListener;
    }

    @Override
    public void handleResult(T result) {
        // The listener runs before completion, so completion code can rely on its effects.
        successListener.onSuccess();
        super.handleResult(result);
    }
}
