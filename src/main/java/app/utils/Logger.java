/*
 * Wraps android.util.Log at debug, warn and error levels and chooses the tag on each call; a null
 * source makes tag throw NullPointerException.
 */
package app.utils;

import android.util.Log;

/**
 * The SDK's logcat logger. The source is a tag string, or an object whose class name is the tag.
 */
public final class Logger {

    public static void debug(Object source, String message) {
        Log.d(tag(source), message);
    }

    public static void warn(Object source, String message) {
        Log.w(tag(source), message);
    }

    public static void error(Object source, String message) {
        Log.e(tag(source), message);
    }

    private static String tag(Object source) {
        // An anonymous class has an empty simple name, so its messages get an empty tag.
        return source instanceof String ? (String) source : source.getClass().getSimpleName();
    }
}
