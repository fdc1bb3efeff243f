/*
 * Checks autotracking through an activity that holds a button, a rating bar and a fragment, each
 * with the app's own listeners. Tracked events are read from the ShadowJobs queue as "action
 * label" strings. One test checks that visits are recorded for both the activity and the fragment,
 * and that clicks and ratings are tracked while the app's listeners still run. The other checks
 * that pausing and resuming without a stop does not make one click count twice.
 */
package tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

import app.sdk.SdkTestSupport;
import app.sdk.ShadowJobs;

public class AutotrackManagerTest extends SdkTestSupport.Started {

    public static class Screen extends FragmentActivity {
        int appClicks;
        /**
         * -1 means the app's rating listener has not run yet.
         */
        float appRating = -1;
        Button button;
        RatingBar rating;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            button = new Button(this);
            button.setOnClickListener(v -> appClicks++);
            rating = new RatingBar(this);
            rating.setOnRatingBarChangeListener((bar, value, fromUser) -> appRating = value);
            FrameLayout host = new FrameLayout(this);
            // The fragment container needs an id for the transaction, and generateViewId gives one
            // that does not clash with others.
            host.setId(View.generateViewId());
            root.addView(button);
            root.addView(rating);
            root.addView(host);
            setContentView(root);
            // commitNow attaches the fragment synchronously, so its visit is tracked during setup.
            getSupportFragmentManager().beginTransaction().add(host.getId(), new Panel()).commitNow();
        }
    }

    public static class Panel extends Fragment {
        @Override
        public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle state) {
            return new FrameLayout(inflater.getContext());
        }
    }

    static List<String> tracked() {
        return ShadowJobs.queuedEvents().stream().map(e -> e.getAction() + " " + e.getLabel()).collect(Collectors.toList());
    }

    @Test
    public void visitsClicksAndRatingsAreTrackedAndTheAppsListenersStillRun() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertTrue(tracked().contains("view.visited " + Screen.class.getName()));
        assertTrue(tracked().contains("view.visited " + Panel.class.getName()));

        screen.button.performClick();
        // The rating is set from code rather than by the user, and it is still tracked, as the
        // asserts below show.
        screen.rating.setRating(3f);

        assertEquals(1, screen.appClicks);
        assertEquals(3f, screen.appRating, 0f);
        assertTrue(tracked().contains("view.interaction click"));
        // The rating event is found by its label; its params hold the value as a Float and the
        // view's simple class name.
        AnalyticsEvent selected = ShadowJobs.queuedEvents().stream().filter(e -> "selected".equals(e.getLabel())).findFirst().get();
        assertEquals(3.0f, (Float) selected.getParams().get("rating"), 0f);
        assertEquals("RatingBar", selected.getParams().get("viewType"));
    }

    @Test
    public void aScreenPausedAndResumedWithoutStoppingCountsEachClickOnce() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        // Pause then resume without stopping; a single click afterwards must produce exactly one
        // tracked click.
        controller.pause().resume();

        controller.get().button.performClick();

        assertEquals(1, controller.get().appClicks);
        assertEquals(1, tracked().stream().filter("view.interaction click"::equals).count());
    }
}
