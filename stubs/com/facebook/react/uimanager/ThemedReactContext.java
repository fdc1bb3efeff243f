/* Stand-in for React Native's ThemedReactContext: the context that native views of JS are made in. */
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        // The application context argument goes unused here.
        super(base);
    }
}
