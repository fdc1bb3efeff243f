/*
 * Wraps a Single so callers get a plain completion callback or an ApiFailure instead of a value or
 * Throwable. execute stores both callbacks and then subscribes. handleResult and handleError are
 * the hooks that subclasses override and chain to through super, and cancel disposes the stored
 * subscription.
 */
package app.auth.flow;

import api.error.ApiFailure;
import app.callbacks.SimpleCallback;
import app.callbacks.ValueCallback;
import app.util.SubscriptionUtils;

import io.reactivex.functions.Consumer;

/**
 * Base class to wrap observables and provide common error handling
 */
public class AuthRequest<T> implements AuthCall<T> {
    public io.reactivex.Single<T> observable;
    public io.reactivex.disposables.Disposable subscription;
    public SimpleCallback completion;
    public ValueCallback<ApiFailure> errorCallback;

    public AuthRequest(io.reactivex.Single<T> observable) {
        this.observable = observable;
    }

    @Override
    public void execute(SimpleCallback completion, ValueCallback<ApiFailure> errorCallback) {
        // The callbacks are stored before subscribing because a Single may emit during subscribe
        // and reach the handlers at once.
        this.completion = completion;
        this.errorCallback = errorCallback;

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
     * The emitted value is dropped; only completion runs.
     */
    public void handleResult(T result) {
        completion.run();
    }

    public void handleError(Throwable throwable) {
        ApiFailure failure = new ApiFailure(throwable);
        errorCallback.invoke(failure);
    }

    @Override
    public void cancel() {
        SubscriptionUtils.dispose(subscription);
    }
}
