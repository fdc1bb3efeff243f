/*
 * Stand-in for the Google Cast framework's CastContext. As the framework does, it finds the app's
 * OptionsProvider through the manifest meta-data and takes its options; no Cast device is ever found.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext instance;
    private final CastOptions castOptions;

    private CastContext(CastOptions castOptions) {
        this.castOptions = castOptions;
    }

    /**
     * This accepts any thread, unlike the framework, which must be called on the main thread.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance != null) return instance;
        Context app = context.getApplicationContext();
        try {
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String provider = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            if (provider == null) throw new IllegalStateException("The manifest names no " + OPTIONS_PROVIDER_CLASS_NAME_KEY);
            OptionsProvider options = (OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance();
            instance = new CastContext(options.getCastOptions(app));
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to initialize CastContext", e);
        }
        return instance;
    }

    public static CastContext getSharedInstance() {
        return instance;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }
}
