/*
 * Writes debug, info and error lines under one tag. All of them are dropped until setEnabled(true)
 * is called.
 */
package app.sdk.util;

import android.util.Log;

/**
 * Logs the SDK's progress for the host developer, only while debugging is enabled (SdkConfig.setDebug).
 */
public final class DebugLogger {

    private static final String TAG = "SdkDebug";
    /**
     * volatile, so a flag set on one thread is seen by loggers on other threads; it starts false.
     */
    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        DebugLogger.enabled = enabled;
    }

    public static void log(String message) {
        if (enabled) Log.d(TAG, message);
    }

    public static void info(String message) {
        if (enabled) Log.i(TAG, message);
    }

    public static void error(String message) {
        if (enabled) Log.e(TAG, message);
    }
}
