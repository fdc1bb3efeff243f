/*
 * Counts started activities and notifies listeners when the count leaves zero. The singleton
 * registers itself with the Application on first use, so AppSdk.getContext must return an
 * Application, or the cast throws.
 */
package app.events;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.sdk.AppSdk;

/**
 * Tells its listeners when the app comes to the foreground: its first activity started, or the
 * first one after all had stopped.
 */
public class AppLifecycleSource implements EventSource, Application.ActivityLifecycleCallbacks {
    public static AppLifecycleSource instance;
    public final List<EventListener> listeners = new ArrayList<>();
    public int started;

    public static AppLifecycleSource getInstance() {
        if (instance == null) {
            instance = new AppLifecycleSource();
            ((Application) AppSdk.getContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(EventListener listener) {
        // Duplicates are detected through equals, so each listener is notified once per return to
        // the foreground.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: A starts (0 to 1, notify), B starts (1 to 2), both stop (0), and the next start
        // notifies again. The list is copied so listeners may add more during the loop.
        if (started++ == 0)
            for (EventListener listener : new ArrayList<>(listeners)) listener.onEvent(this, new HashMap<>());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0) started--;
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
