/*
 * Auto-tracks screens through Android lifecycle callbacks, registered at construction when
 * autotracking is enabled. Each started activity, and each resumed fragment with a view, sends a
 * visited ViewTrackerEvent through Tracker.track. In FINE track mode, resumed activities and
 * fragments also get a rating-bar tracker and a click tracker. These are stored in views under the
 * owner's hashCode and dropped on stop. Fragment managers are attached on activity resume, kept in
 * fragmentManagers so each registers once, and removed on activity destroy.
 */
package tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentActivity;

import app.events.autotrack.ClickTracker;
import app.events.autotrack.RatingBarTracker;
import app.events.autotrack.ViewClickTracker;
import app.events.autotrack.ViewPosition;
import app.sdk.AppSdk;
import app.model.types.LogLevel;
import app.utils.Logger;
import app.analytics.sdk.events.custom.view.ViewTrackerEvent;

import java.util.ArrayList;
import java.util.List;

public class AutotrackManager {
    /**
     * Managers whose fragment callbacks are already registered; attachFragmentManager checks this
     * list so callbacks are never added twice.
     */
    public final List<FragmentManager> fragmentManagers = new ArrayList<>();
    /**
     * Tracker entries keyed by the screen hash of an activity or fragment. Each tracked screen
     * holds two entries, rating-bar first and click second.
     */
    public final ArrayList<ViewPosition> views = new ArrayList<>();
    public final Application application;

    public AutotrackManager(Application application) {
        this.application = application;
        // The setting is read only here, so enabling autotracking after construction registers no
        // callbacks.
        if (AppSdk.settings.tracker.autoTracking.enabled) {
            initialize();
        }
    }

    public final void initialize() {
        registerActivityCallbacks();
    }

    /**
     * Matches are collected first and then removed, because removing inside the for-each would
     * throw ConcurrentModificationException. Every entry with a matching screen hash goes.
     */
    public final void removeViews(int hash) {
        List<ViewPosition> toRemove = new ArrayList<>();
        for (ViewPosition viewPosition : views) {
            if (viewPosition.getScreenHash() == hash) {
                toRemove.add(viewPosition);
            }
        }
        views.removeAll(toRemove);
    }

    /**
     * Linear scan, true if any entry carries the hash. FINE mode uses it to avoid adding a second
     * pair for the same screen.
     */
    public final boolean isTracked(int hash) {
        for (ViewPosition viewPosition : views) {
            if (viewPosition.getScreenHash() == hash) {
                return true;
            }
        }
        return false;
    }

    public final void addView(int hash, ViewClickTracker tracker) {
        views.add(new ViewPosition(
                hash,
                tracker));
    }

    public final void trackActivity(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // The activity's hashCode is the key later used by isTracked and removeViews in the
        // lifecycle callbacks.
        int hash = activity.hashCode();
        trackRootView(decorView, hash);
        trackView(decorView, hash);
    }

    public final void trackView(View view, int hash) {
        final ClickTracker clickTracker = new ClickTracker(view);
        clickTracker.start();
        addView(
                hash,
                clickTracker
        );
    }

    public final void trackFragment(Fragment fragment) {
        View fragmentView = fragment.getView();
        // Fragment and activity entries share one list and are told apart only by their hashCode
        // keys.
        int hash = fragment.hashCode();
        trackRootView(fragmentView, hash);
        trackView(fragmentView, hash);
    }

    public final void attachFragmentManager(FragmentManager fm) {
        if (!fragmentManagers.contains(fm)) {
            // Registered with recursive true, so the callbacks also fire for fragments nested in
            // child fragment managers.
            fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {

                @Override
                public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                    super.onFragmentDestroyed(fm, f);
                }

                // A visit is sent only when the fragment has a view. Per-view trackers are added
                // only in FINE mode, when none are stored for the fragment.
                @Override
                public void onFragmentResumed(FragmentManager fm, Fragment f) {
                    super.onFragmentResumed(fm, f);
                    if (hasView(f)) {
                        trackViewVisited(f.getClass());
                    }
                    if (AppSdk.settings.tracker.autoTracking.getTrackMode() == LogLevel.FINE && !isTracked(f.hashCode())) {
                        trackFragment(f);
                    }
                }

                @Override
                public void onFragmentStarted(FragmentManager fm, Fragment f) {
                    super.onFragmentStarted(fm, f);
                }

                @Override
                public void onFragmentStopped(FragmentManager fm, Fragment f) {
                    super.onFragmentStopped(fm, f);
                    // Stopping a fragment drops every tracker entry under its hash, so its next
                    // resume in FINE mode adds a fresh pair.
                    removeViews(f.hashCode());
                }
            }, true);
            fragmentManagers.add(fm);
        }
    }

    public final void trackViewVisited(Class aClass) {
        EventParams.Builder eventParamsBuilder = new EventParams.Builder();
        String viewName = aClass.getName();
        // The full class name, for example ui.MainActivity, goes into autotrackValue and is also
        // passed to ViewTrackerEvent.create.
        EventParams eventParams = eventParamsBuilder.putString("autotrackValue", viewName).build();
        AnalyticsEvent viewExposed = ViewTrackerEvent.create(ViewTrackerEvent.ViewActionType.ViewTrackerEventViewActionTypeVisited, viewName, eventParams);
        // Exclusion is checked against the exact Class after the event is built. Excluded classes
        // send nothing, and their subclasses are not covered by the check.
        if (!AppSdk.settings.tracker.autoTracking.excludedClasses.contains(aClass)) {
            Tracker.track(viewExposed);
        }
    }

    public final void registerActivityCallbacks() {
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        // Runs on every start, so returning to an activity from the background
                        // sends another visited event.
                        if (hasRootView(activity)) trackViewVisited(activity.getClass());
                    }

                    // Activities that are not a FragmentActivity throw ClassCastException, which is
                    // logged. Activity tracking still goes on. A manager already held is not
                    // registered twice.
                    @Override
                    public void onActivityResumed(Activity activity) {
                        try {
                            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                            attachFragmentManager(fm);
                        } catch (RuntimeException ex) {
                            Logger.error("SdkAutotracking", ex.toString());
                        }
                        // In FINE mode a pair of trackers is added when none is stored for the
                        // activity, so a resume without a stop adds none. onActivityStopped removes it.
                        if (AppSdk.settings.tracker.autoTracking.getTrackMode() == LogLevel.FINE && !isTracked(activity.hashCode())) {
                            trackActivity(activity);
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // Drops both trackers stored under this activity's hash. Its fragments'
                        // entries are dropped by their own stop callbacks.
                        removeViews(activity.hashCode());
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        try {
                            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                            // Removing the manager lets it be attached again later. A
                            // non-FragmentActivity throws ClassCastException here as well, which
                            // is logged.
                            fragmentManagers.remove(fm);
                        } catch (RuntimeException ex) {
                            Logger.error("SdkAutotracking", ex.toString());
                        }
                    }
                }
        );
    }

    public final void trackRootView(View view, int hash) {
        //set tracker for view
        final RatingBarTracker tracker = new RatingBarTracker(view);
        tracker.start();
        addView(
                hash,
                tracker
        );
    }

    public final boolean hasRootView(Activity activity) {
        // Looks up the content view and asks for its root; the result decides whether a visited
        // event is sent.
        return activity.findViewById(android.R.id.content).getRootView() != null;
    }

    public final boolean hasView(Fragment fragment) {
        // A fragment whose view is not yet created or already gone sends no visited event.
        return fragment.getView() != null;
    }
}
