/*
 * Stand-in for React Native's ReactContext. It holds the native modules that the packages made, and
 * keeps every call that native code makes to a JS module (such as RCTDeviceEventEmitter.emit) so
 * that a run can print what went to JS.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final List<List<Object>> sentToJS = Collections.synchronizedList(new ArrayList<>());
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public ReactContext(Context base) {
        super(base);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
                (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>(Arrays.asList(jsInterface.getSimpleName(), method.getName()));
                    if (args != null) call.addAll(Arrays.asList(args));
                    sentToJS.add(call);
                    return null;
                }));
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : nativeModules.values())
            if (moduleInterface.isInstance(module)) return moduleInterface.cast(module);
        return null;
    }

    public NativeModule getNativeModule(String moduleName) {
        return nativeModules.get(moduleName);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void onHostResume(Activity activity) {
        // Only the activity is kept; React Native also calls each lifecycle listener's
        // onHostResume, and this stub has no listeners.
        currentActivity = new WeakReference<>(activity);
    }

    /** Stand-in only: each call made to JS, as [JS module, method, arguments...]. */
    public List<List<Object>> sentToJS() {
        return sentToJS;
    }

    public void addNativeModule(NativeModule module) {
        // A second module with the same name replaces the first.
        nativeModules.put(module.getName(), module);
    }
}
