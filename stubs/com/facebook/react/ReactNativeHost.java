/* Stand-in for React Native's ReactNativeHost: holds the app's React settings and its instance manager. */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.JSIModulePackage;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        // The manager takes only the packages; developer support and module names go unused.
        if (reactInstanceManager == null) reactInstanceManager = new ReactInstanceManager(application, this);
        return reactInstanceManager;
    }

    protected abstract List<ReactPackage> getPackages();

    protected abstract boolean getUseDeveloperSupport();

    protected String getJSMainModuleName() {
        return "index.android";
    }

    protected JSIModulePackage getJSIModulePackage() {
        return null;
    }
}
