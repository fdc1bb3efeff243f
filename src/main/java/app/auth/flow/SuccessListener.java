package app.auth.flow;

/**
 * Notifies when an api call is successful.
 */
public interface SuccessListener {

    /**
     * Notifies when the request is successful.
     */
    void onSuccess();
}
