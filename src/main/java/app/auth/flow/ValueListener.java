package app.auth.flow;

/**
 * Notifies when the api call returns a data.
 */
public interface ValueListener<T> {

    /**
     * Notifies when the request is successful with the data
     */
    void onValue(T response);
}
