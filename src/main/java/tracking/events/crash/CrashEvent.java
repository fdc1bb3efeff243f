/*
 * Builds an analytics event in the "system" category with action client.applicationCrashed,
 * passing the caller's message and params unchanged.
 */
package tracking.events.crash;

import tracking.AnalyticsEvent;
import tracking.EventParams;

/**
 * An uncaught exception, labelled with the exception's name.
 */
public final class CrashEvent extends AnalyticsEvent {

    public CrashEvent(String message, EventParams params) {
        super("system", "client.applicationCrashed", message, params);
    }
}
