/*
 * An analytics event whose first two values are fixed to "system" and "client.applicationStarted";
 * callers supply only the label and params.
 */
package app.analytics.sdk.events.custom.view;

import tracking.AnalyticsEvent;
import tracking.EventParams;

/**
 * The application started (or the SDK was reinitialized); stored and sent on its own.
 */
public final class AppStartedEvent extends AnalyticsEvent {

    public AppStartedEvent(String label, EventParams params) {
        super("system", "client.applicationStarted", label, params);
    }
}
