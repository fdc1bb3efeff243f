/*
 * Base for the view trackers. findClickListener reads a view's current click listener by
 * reflection into Android's private View fields, since View has no public getter for it.
 * trackInteraction adds the interaction name to the parameters and builds an interaction event. It
 * hands that event to Tracker unless the context class is in the SDK's excluded classes.
 */
package app.events.autotrack;

import android.util.Log;
import android.view.View;

import app.sdk.AppSdk;
import tracking.EventParams;
import tracking.Tracker;
import app.analytics.sdk.events.custom.view.ViewTrackerEvent;

import java.lang.reflect.Field;

public abstract class ViewClickTracker {

    /**
     * Returns null when either private field is missing or inaccessible, or when the view has no
     * listener set. Failures are only logged.
     */
    public View.OnClickListener findClickListener(View view) {

        Field listenerInfo = null, viewInfo = null;
		View.OnClickListener clickListener = null;

		try {
			viewInfo = Class.forName("android.view.View").getDeclaredField("mListenerInfo");
			Object object;
			if (viewInfo != null) {
				viewInfo.setAccessible(true);
				object = viewInfo.get(view);
			} else {
				object = null;
			}
			listenerInfo = Class.forName("android.view.View$ListenerInfo").getDeclaredField("mOnClickListener");
			if (listenerInfo != null && object != null) {
				clickListener = (View.OnClickListener) listenerInfo.get(object);
			}
		} catch (NoSuchFieldException e) {
			Log.e("Reflection", "No Such Field.");
		} catch (IllegalAccessException e) {
			Log.e("Reflection", "Illegal Access.");
		} catch (ClassNotFoundException e) {
			Log.e("Reflection", "Class Not Found.");
		}

		return clickListener;
    }

	public void trackInteraction(Class viewContext, String interaction, EventParams.Builder builder) {

		builder.putString("viewInteraction", interaction);
		ViewTrackerEvent event = ViewTrackerEvent.create(ViewTrackerEvent.ViewActionType.ViewTrackerEventViewActionTypeInteraction, interaction, builder.build());

		// The context class passed in is what gets checked, so listing an Activity here stops
		// events from all views on that screen.
		if (!AppSdk.settings.tracker.autoTracking.excludedClasses.contains(viewContext))
			Tracker.track(event);
	}
}
