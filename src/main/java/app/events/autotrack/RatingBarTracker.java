/*
 * Records rating changes on RatingBar views under a root view. start collects bars into the static
 * shared set and into this tracker's trackedRatings. attachListeners then wraps each new bar's
 * change listener, so a "selected" interaction carrying the rating and the fromUser flag is sent
 * before the bar's former listener runs. Because the set is shared, a bar already collected by any
 * tracker is not added again. Because trackedRatings persists, a second start only wraps bars
 * found since the last one.
 */
package app.events.autotrack;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import tracking.EventParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class RatingBarTracker extends ViewClickTracker {

    public View view;
    /**
     * Every RatingBarTracker shares the collected bars, so a bar collected by one tracker is never
     * collected again; they are held weakly, so bars of screens that are gone are freed.
     * attachListeners walks the bars this tracker collected.
     */
    public static Set<RatingBar> ratingBars = Collections.newSetFromMap(new WeakHashMap<RatingBar, Boolean>());
    /**
     * Belongs to this tracker and is created with it, so start may run more than once. Entries
     * already wrapped are skipped by attachListeners.
     */
    public ArrayList<TrackedView> trackedRatings = new ArrayList<>();

    public RatingBarTracker(View view) {
        this.view = view;
    }

    public static void recordRating(RatingBarTracker ratingBarTracker, View v, String viewScreen, float rating, boolean fromUser) {
        ratingBarTracker.trackRating(v, viewScreen, rating, fromUser);
    }

    public void attachListeners() {
        for (TrackedView trackedView : trackedRatings) {
            RatingBar ratingBar = (RatingBar) trackedView.getView();
            if (!trackedView.isTracked()) {
                // Taken from the public getter before it is replaced, so the bar's existing
                // behaviour still runs after each recorded change.
                final RatingBar.OnRatingBarChangeListener previousListener = ratingBar.getOnRatingBarChangeListener();
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // Runs for every change, including ratings set in code. The fromUser flag
                        // in the event tells those apart from user input.
                        recordRating(RatingBarTracker.this, ratingBar, ratingBar.getContext().getClass().getName(), rating, fromUser);
                        if (previousListener != null) {
                            previousListener.onRatingChanged(ratingBar, rating, fromUser);
                        }
                    }
                });

                trackedView.setTracked(true);
            }
        }
    }

    public final void trackRating(View v, String viewScreen, float rating, boolean fromUser) {
        String id = "";

        // Creates event parameter for view
        EventParams.Builder builder = new EventParams.Builder();
        try {
            // An id with no resource entry, such as a bar without an id, throws and is recorded as
            // "unknown".
            id = v.getContext().getResources().getResourceEntryName(v.getId());
            builder.putString("viewId", id);
        } catch (Resources.NotFoundException e) {
            builder.putString("viewId", "unknown");
        }
        builder.putString("viewScreen", viewScreen);
        builder.putString("viewType", v.getClass().getSimpleName());

        // Adds rating value for event parameter
        builder.putFloat("rating", rating);
        // Adds fromUser value for event parameter
        builder.putBoolean("fromUser", fromUser);

        // Tracks a selected rating value interaction
        trackInteraction(v.getContext().getClass(), "selected", builder);
    }

    /**
     * Used only when the root itself is not a group, and any view other than a RatingBar is
     * ignored.
     */
    public final void collectRatingBar(View child, Set<RatingBar> ratingBars) {
        if (child instanceof RatingBar && notYetCollected(ratingBars, child)) {
            ratingBars.add((RatingBar) child);
            trackedRatings.add(new TrackedView(Boolean.FALSE, child));
        }
    }

    public final void collectRatingBars(ViewGroup vg, Set<RatingBar> ratingBars) {
        if (vg == null) return;

        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);

            // Groups are only descended into. A RatingBar is not a ViewGroup, so bars are picked
            // up in the else branch.
            if (child instanceof ViewGroup) {
                collectRatingBars((ViewGroup)child, ratingBars);
            }
            else if (child instanceof RatingBar && notYetCollected(ratingBars, child)) {
                ratingBars.add((RatingBar) child);
                trackedRatings.add(new TrackedView(Boolean.FALSE, child));
            }
        }
    }

    public final void collectViews(Set<RatingBar> ratingBars) {

        if (view instanceof ViewGroup) {

            collectRatingBars((ViewGroup) view, ratingBars);
        }
        else {

            collectRatingBar(view, ratingBars);
        }
    }

    /**
     * Looks up the bar object itself rather than its id, so bars that share an id are each
     * collected.
     */
    public final boolean notYetCollected(Set<RatingBar> ids, View child) {
        return !ids.contains(child);
    }

    public void start() {
        collectViews(ratingBars);
        attachListeners();
    }
}
