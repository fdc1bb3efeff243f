package tracking;

import android.app.Application;

import app.sdk.AppSdk;
import app.analytics.sdk.events.custom.view.ViewTrackerEvent;

/**
 * Central class of tracking framework. Checks the settings and dispatches
 * instances of {@link AnalyticsEvent}.
 */
public abstract class Tracker {

    public static EventDispatcher dispatcher;
    public static AutotrackManager autotrackManager;

    /**
     * May run only once: a second call throws because dispatcher is already set. The app-started
     * event is tracked last, because track() needs the dispatcher.
     */
    public static void init(String applicationId, Application app) {
        if (dispatcher != null || autotrackManager != null) {
            throw new ExceptionInInitializerError("Init method can be called only once");
        }
        autotrackManager = new AutotrackManager(app);
        dispatcher = new EventDispatcher();
        Tracker.trackAppStarted(applicationId);
    }

    /**
     * Tracks app started event.
     */
    public static void trackAppStarted(String applicationId) {
        track(new AppStartTracker().buildAppStartedEvent("APP_STARTED"));
    }

    /**
     * Tracks custom {@link AnalyticsEvent}.
     * These are the custom events that can be defined by developer using tracking api.
     */
    public static void track(AnalyticsEvent analyticsEvent) {
        if (isTrackable(analyticsEvent)) {
            dispatcher.dispatch(analyticsEvent);
        }
    }

    /**
     * The general setting is checked before the null check. The view event class is matched by
     * exact name, so its subclasses fall under the events setting.
     */
    public static boolean isTrackable(AnalyticsEvent analyticsEvent) {
        if (!AppSdk.settings.general.isEnabled()) {
            return false;
        }
        if (analyticsEvent == null) {
            return false;
        }
        // View tracker events are gated by the autotracking setting, all others by the events setting
        if (analyticsEvent.getClass() == ViewTrackerEvent.class) {
            return AppSdk.settings.tracker.autoTracking.enabled;
        } else {
            return AppSdk.settings.tracker.events.enabled;
        }
    }

    /**
     * Needs init; dispatcher is null before it.
     */
    public static void flush(){
        dispatcher.flush();
    }

    /**
     * Sets new customIdentify inside our sdk, and from now every event that will be tracked will have new value.
     */
    public static void identify(String customIdentify) {
        dispatcher.setIdentify(customIdentify);
    }

    public static void setEmail(String email) {
        dispatcher.setEmailValue(email);
    }

}
