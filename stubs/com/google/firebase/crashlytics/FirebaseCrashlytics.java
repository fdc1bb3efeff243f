/*
 * Stand-in for Firebase Crashlytics: keeps the log lines and the exceptions it would report, so a
 * run can print them. No Firebase project is reached.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    /** Stand-in only: each report as it would go out, a log line or an exception. */
    public final List<Object> reports = Collections.synchronizedList(new ArrayList<>());

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        reports.add(message);
    }

    public void recordException(Throwable throwable) {
        reports.add(throwable);
    }
}
