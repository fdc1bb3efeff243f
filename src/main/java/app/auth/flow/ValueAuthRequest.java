package app.auth.flow;

import api.error.ApiFailure;
import app.callbacks.ValueCallback;
import app.util.SubscriptionUtils;

import io.reactivex.functions.Consumer;

/**
 * Base class to wrap observables which return data
 * provide common error handling.
 */
public class ValueAuthRequest<T> implements ValueAuthCall<T> {
    public io.reactivex.Single<T> observable;
    /**
     * Holds only the subscription from the latest execute. An earlier one can no longer be
     * cancelled through this object.
     */
    public io.reactivex.disposables.Disposable subscription;
    public ValueCallback<T> successCallback;
    public ValueCallback<ApiFailure> errorCallback;

    public ValueAuthRequest(io.reactivex.Single<T> observable) {
        this.observable = observable;
    }

    /**
     * Executes the request and notifies the success of the request else the error if the request fails.
     *
     * @param successCallback a callback after successful request
     * @param errorCallback   a callback with the api error when the request fails
     */
    @Override
    public void execute(ValueCallback<T> successCallback, ValueCallback<ApiFailure> errorCallback) {
        // Callbacks are stored before subscribing, so handleResult and handleError find them set
        // even if a signal arrives at once.
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        // Each call replaces the stored callbacks and subscription, so a reused request reports
        // only to the latest callers.
        subscription = observable.subscribe(
                new Consumer<T>() {
                    @Override
                    public void accept(T t) {
                        handleResult(t);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        handleError(throwable);
                    }
                }
        );
    }

    /**
     * Notifies with the api response when request is successful
     *
     * @param response the api response
     */
    public void handleResult(T response) {
        successCallback.invoke(response);
    }

    /**
     * Notifies with api error when request fails
     *
     * @param throwable api error
     */
    public void handleError(Throwable throwable) {
        // Every throwable is wrapped in ApiFailure before it reaches the error callback.
        ApiFailure failure = new ApiFailure(throwable);
        errorCallback.invoke(failure);
    }

    /**
     * Cancels the request
     */
    @Override
    public void cancel() {
        // Before execute has run, subscription is still null.
        SubscriptionUtils.dispose(subscription);
    }
}
