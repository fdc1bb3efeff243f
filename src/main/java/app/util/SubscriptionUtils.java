/*
 * Disposes an RxJava subscription only when it exists and is not yet disposed, so repeated calls
 * do nothing.
 */
package app.util;

import io.reactivex.disposables.Disposable;

public final class SubscriptionUtils {

    /**
     * Null-safe: a request that was never executed has no subscription yet.
     */
    public static void dispose(Disposable subscription) {
        if (subscription != null && !subscription.isDisposed()) subscription.dispose();
    }
}
