package app.auth.flow;

/**
 * Wraps an api call and passes the returned data to the {@link ValueListener}
 * when it succeeds
 */
public class ValueAwareAuthRequest<T> extends ValueAuthRequest<T> {

    public final ValueListener<T> valueListener;

    public ValueAwareAuthRequest(io.reactivex.Single<T> observable, ValueListener<T> valueListener) {
        super(observable);
        this.valueListener = valueListener;
    }

    @Override
    public void handleResult(T response) {
        // The listener sees the response before the success callback does.
        valueListener.onValue(response);
        super.handleResult(response);
    }
}
