package app.auth.flow;

import api.error.ApiFailure;
import app.callbacks.SimpleCallback;
import app.callbacks.ValueCallback;

/**
 * Defines an api call process with success and failure callbacks
 */
public interface AuthCall<T> {

    /**
     * completion carries no data. Use ValueAuthCall when the response is needed.
     */
    void execute(SimpleCallback completion, ValueCallback<ApiFailure> errorCallback);

    void cancel();
}
