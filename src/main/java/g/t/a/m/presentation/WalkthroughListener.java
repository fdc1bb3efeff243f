/*
 * Optional callbacks for a walkthrough: the loaded response, an API failure, and presented and
 * closed events. Every method defaults to a no-op, so subclasses override only what they need, and
 * NONE reacts to nothing.
 */
package g.t.a.m.presentation;

import com.ixlera.sdk.injector.net.model.inject.walkthrough.WalkthroughResponse;

import api.error.ApiFailure;

public abstract class WalkthroughListener {

    public static WalkthroughListener NONE = new WalkthroughListener() {
        @Override
        public void onLoaded(WalkthroughResponse response) {}

        @Override
        public void onError(ApiFailure apiFailure) {}

        @Override
        public void onClosed() {}

        @Override
        public void onPresented() {}
    };

    public void onLoaded(WalkthroughResponse response) {}

    public void onError(ApiFailure apiFailure) {}

    public void onClosed() {}

    public void onPresented() {}
}
