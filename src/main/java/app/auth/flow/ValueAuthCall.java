package app.auth.flow;

import api.error.ApiFailure;
import app.callbacks.ValueCallback;

/**
 * Defines an api call which return data and handles success and error
 */
public interface ValueAuthCall<T> {

    /**
     * Executes the request and notifies the success or the error.
     *
     * @param successCallback a callback after successful request
     * @param errorCallback   a callback with the api error when the request fails
     */
    void execute(
            ValueCallback<T> successCallback,
            ValueCallback<ApiFailure> errorCallback
    );

    /**
     * Implementations shown dispose the subscription that execute created. Call it only after
     * execute.
     */
    void cancel();
}
