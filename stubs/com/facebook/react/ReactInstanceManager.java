/*
 * Stand-in for React Native's ReactInstanceManager. It builds the React context as the bridge does,
 * from the host's packages (their native modules and view managers, plus the UIManager), but runs
 * no JS bundle: the start and the tests play the JS side through getCurrentReactContext().
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private ReactApplicationContext currentReactContext;
    private String colorScheme;

    ReactInstanceManager(Application application, ReactNativeHost host) {
        this.application = application;
        this.packages = new ArrayList<>(host.getPackages());
    }

    /** Builds the React context (at once here): every package's native modules and view managers. */
    public void createReactContextInBackground() {
        if (currentReactContext != null) return;
        ReactApplicationContext context = new ReactApplicationContext(application);
        List<ViewManager<?, ?>> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) context.addNativeModule(module);
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        context.addNativeModule(new UIManagerModule(context, viewManagers));
        colorScheme = colorScheme(application.getResources().getConfiguration());
        currentReactContext = context;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public void onHostResume(Activity activity) {
        // An activity resumed before the context exists is dropped here; React Native keeps it and
        // resumes the context once that is built.
        if (currentReactContext != null) currentReactContext.onHostResume(activity);
    }

    /** As React Native's Appearance module does: tells JS when the colour scheme changes. */
    public void onConfigurationChanged(Context updatedContext, Configuration newConfig) {
        if (currentReactContext == null) return;
        String scheme = colorScheme(newConfig);
        if (scheme.equals(colorScheme)) return;
        colorScheme = scheme;
        WritableMap appearance = Arguments.createMap();
        appearance.putString("colorScheme", scheme);
        currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("appearanceChanged", appearance);
    }

    private static String colorScheme(Configuration configuration) {
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? "dark" : "light";
    }
}
