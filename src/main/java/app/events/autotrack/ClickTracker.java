/*
 * Adds click tracking to the clickable views under a root view. start creates a fresh trackedViews
 * list and collectViews walks the hierarchy to fill it and the id list. attachListeners then swaps
 * each collected view's click listener for a wrapper. The wrapper sends a click event through
 * trackInteraction and then calls the listener the view had before. clickableIds outlives start,
 * so a view whose id was collected on an earlier start is skipped later.
 */
package app.events.autotrack;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import app.utils.Logger;
import tracking.EventParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClickTracker extends ViewClickTracker {

    public View view;
    /**
     * Null until start runs, so addView and attachListeners both need start to have created it.
     */
    public ArrayList<TrackedView> trackedViews;
    /**
     * A view is skipped when its id is already here. Of several views that share one id, including
     * views without an id, only the first one found is tracked.
     */
    public ArrayList<Integer> clickableIds = new ArrayList<>();

    /**
     * Matched with isInstance, so subclasses count too. An AdapterView is never collected itself,
     * but its children are still walked.
     */
    public final static List<Class> ADAPTER_CLASSES = Arrays.asList(AdapterView.class);
    /**
     * Text fields and their subclasses are left out even when clickable, so their click listener
     * is never replaced.
     */
    public final static List<Class> EDIT_TEXT_CLASSES = Arrays.asList(EditText.class);

    public ClickTracker(View view) {
		this.view = view;
	}

    public static void recordClick(ClickTracker clickTracker, View v, String viewScreen) {
        clickTracker.trackClick(v, viewScreen);
    }

    public void attachListeners() {
        for (TrackedView trackedView : trackedViews) {
            final View view = trackedView.getView();
            if (!trackedView.isTracked()) {
                // Read by reflection before it is replaced. It is null when the view had none or
                // the lookup failed, and then the wrapper only records the click.
                final View.OnClickListener previousListener = findClickListener(trackedView.getView());
                try {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The click is recorded before the app's own handler runs, and the
                            // screen name is the class name of the view's context.
                            recordClick(ClickTracker.this, view, view.getContext().getClass().getName());
                            if (previousListener != null) {
                                previousListener.onClick(view);
                            }
                        }
                    });

                    trackedView.setTracked(true);
                } catch (RuntimeException exception) {
                    Logger.error("ExampleAutotracking", exception.toString());
                }
            }
        }
    }

    public final void trackClick(View v, String viewScreen) {
        String id = "";

        // Creates event parameter for view
        EventParams.Builder builder = new EventParams.Builder();
        try {
            // Turns the numeric id into its resource entry name. An id with no resource entry,
            // such as a view without an id, throws and falls back to "unknown".
            id = v.getContext().getResources().getResourceEntryName(v.getId());
            builder.putString("viewId", id);
        } catch (Resources.NotFoundException e) {
            builder.putString("viewId", "unknown");
        }
        builder.putString("viewScreen", viewScreen);
        builder.putString("viewType", v.getClass().getSimpleName());

        // Tracks an interaction
        trackInteraction(v.getContext().getClass(), "click", builder);
    }

    public final void collectView(View child, ArrayList<Integer> viewIds) {
		if (isClickableTarget(child) && notYetCollected(viewIds, child)) {
			addView(viewIds, child);
		}
	}

    public final void collectChildren(ViewGroup vg, ArrayList<Integer> viewIds) {
		if (vg == null) return;

        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);

            if (child instanceof ViewGroup) {
            	// A clickable container is collected before its children are walked, unless it is
            	// an AdapterView. The text-field check is not applied here.
            	if (isClickableNotAdapter(child) && notYetCollected(viewIds, child)) {
		            addView(viewIds, child);
	            }
	            collectChildren((ViewGroup)child, viewIds);
            }
            else {
            	if (isClickableTarget(child) && notYetCollected(viewIds, child)) {
		            addView(viewIds, child);
	            }
            }
        }
    }

	public final void collectViews(ArrayList<Integer> ids) {

		if (view instanceof ViewGroup) {

			collectChildren((ViewGroup) view, ids);
		}
		else {

            collectView(view, ids);
		}
    }

	/**
	 * Adds the id and a new untracked entry together, so both lists grow in step during one start.
	 */
	public final void addView(ArrayList<Integer> ids, View child) {

		ids.add(child.getId());
		trackedViews.add(new TrackedView(Boolean.FALSE, child));
	}

	public void start() {
        trackedViews = new ArrayList<>();
		collectViews(clickableIds);
        attachListeners();
	}

    public final boolean isClickableTarget(View v) {
        return v != null && v.isClickable() && !isEditText(v);
    }

    public final boolean notYetCollected(ArrayList<Integer> ids, View child) {
		return !ids.contains(child.getId());
	}

    public final boolean isEditText(View v) {
        for (Class viewClass : EDIT_TEXT_CLASSES) {
            if (viewClass.isInstance(v)) return true;
        }
        return false;
    }

    public final boolean isClickableNotAdapter(View v) {
        return v.isClickable() && !isAdapterView(v);
    }

    public final boolean isAdapterView(View v) {
        for (Class viewClass : ADAPTER_CLASSES) {
            if (viewClass.isInstance(v)) return true;
        }
        return false;
    }
}
