/*
 * Builds autotracking analytics events through create, which picks the action string from the
 * chosen ViewActionType; the constructor itself is private.
 */
package app.analytics.sdk.events.custom.view;

import tracking.AnalyticsEvent;
import tracking.EventParams;

/**
 * An autotracked view event: a screen visited, or an interaction (click, rating) on one of its views.
 */
public final class ViewTrackerEvent extends AnalyticsEvent {

    public enum ViewActionType {
        ViewTrackerEventViewActionTypeInteraction("view.interaction"),
        ViewTrackerEventViewActionTypeVisited("view.visited");

        private final String action;

        ViewActionType(String action) {
            this.action = action;
        }
    }

    private ViewTrackerEvent(ViewActionType actionType, String label, EventParams params) {
        // The outer class reads the nested enum's private action field directly. Example:
        // ViewTrackerEventViewActionTypeVisited with label "Home" passes "autoTracking",
        // "view.visited" and "Home".
        super("autoTracking", actionType.action, label, params);
    }

    public static ViewTrackerEvent create(ViewActionType actionType, String label, EventParams params) {
        return new ViewTrackerEvent(actionType, label, params);
    }
}
