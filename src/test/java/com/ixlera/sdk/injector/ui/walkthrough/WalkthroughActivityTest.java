/*
 * Tests the walkthrough activity under Robolectric, building it from campaign JSON parsed into a
 * walkthrough response. Before each test a listener is installed that records the presented and
 * closed callbacks in order. show() builds the intent, sets up the activity and drains the main
 * looper so posted work has run, and header() reads the page currently scrolled into view. The
 * looping test checks that pages follow their index rather than their JSON order, that the pager
 * wraps, which campaign events are tracked, what the link button does and how back behaves. The
 * second test checks that back is ignored when no page has a close button.
 */
package com.ixlera.sdk.injector.ui.walkthrough;

import static app.events.Campaigns.page;
import static app.events.Campaigns.parse;
import static app.events.Campaigns.tracked;
import static app.events.Campaigns.walkthrough;
import static app.events.Campaigns.withoutClose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlera.sdk.injector.net.model.inject.walkthrough.WalkthroughResponse;
import com.ixlera.sdk.injector.ui.walkthrough.indicators.IndicatorsLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;

import app.events.EventTracker;
import app.sdk.SdkTestSupport;
import g.t.a.m.presentation.WalkthroughListener;
import lib.engage.sdk.R;

public class WalkthroughActivityTest extends SdkTestSupport.Started {

    /**
     * An instance field, so each test starts with an empty list because JUnit makes a new test
     * object per test.
     */
    final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        EventTracker.setWalkthroughListener(new WalkthroughListener() {
            @Override
            public void onPresented() {
                heard.add("presented");
            }

            @Override
            public void onClosed() {
                heard.add("closed");
            }
        });
    }

    static WalkthroughActivity show(JsonObject walkthrough) {
        Intent intent = WalkthroughActivity.newIntent(SdkTestSupport.app(), parse(walkthrough, WalkthroughResponse.class));
        WalkthroughActivity activity = Robolectric.buildActivity(WalkthroughActivity.class, intent).setup().get();
        // Idling the main looper runs work posted during setup, so "presented" and the first view
        // event exist before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The header of the page in sight. */
    static String header(WalkthroughActivity activity, InfiniteLoopViewPager pager) {
        // The page in sight is the child whose left edge equals the pager's scroll offset, so
        // every child is scanned; null means no child is aligned.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                return ((TextView) pager.getChildAt(i).findViewById(R.id.header)).getText().toString();
        return null;
    }

    @Test
    public void aLoopingWalkthroughShowsItsPagesInIndexOrderTracksEachAndWraps() {
        // Pages are given with indexes 2, 0, 1 out of order, and only the one with index 2 lacks a
        // close button.
        WalkthroughActivity activity = show(walkthrough("tour", true, withoutClose(page("color_as_background", 2)),
                page("image_with_text_atop", 0), page("image_with_text_below", 1)));
        InfiniteLoopViewPager pager = activity.findViewById(R.id.pager);
        // One indicator per page.
        assertEquals(3, ((IndicatorsLayout) activity.findViewById(R.id.indicators)).getChildCount());
        assertEquals("Page 0", header(activity, pager));
        assertEquals(Arrays.asList("presented"), heard);

        // With smoothScroll false the pager jumps at once, so scrollX lines up with a child edge;
        // two steps from page 0 reach page 2.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertEquals("Page 2", header(activity, pager));
        // The third step wraps to page 0, and reaching the last page adds "finished 2" after "view
        // 2".
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertEquals("past the last page comes the first", "Page 0", header(activity, pager));
        assertEquals(Arrays.asList("mobileCampaign.view 0", "mobileCampaign.view 1", "mobileCampaign.view 2",
                "mobileCampaign.finished 2", "mobileCampaign.view 0"), tracked("mobileCampaign"));

        // The page's button starts an activity for its action link, which the shadow application
        // records.
        activity.findViewById(R.id.button).performClick();
        assertEquals("renrevel://page/0", shadowOf(SdkTestSupport.app()).getNextStartedActivity().getDataString());
        assertFalse("a walkthrough stays open after its link", activity.isFinishing());

        // Page 0 has a close button, so back finishes the activity; idling delivers the closed
        // callback.
        activity.onBackPressed();
        assertTrue("a page with a close button lets back close it", activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("presented", "closed"), heard);
        List<String> events = tracked("mobileCampaign");
        // The first five events are the ones asserted above, so only the click and close events
        // are compared here.
        assertEquals(Arrays.asList("mobileCampaign.clicked 0", "mobileCampaign.closed 0"), events.subList(5, events.size()));
    }

    @Test
    public void withoutAnyCloseButtonBackDoesNothing() {
        // A single non-looping page is both first and last, so it is tracked as viewed and
        // finished at once.
        WalkthroughActivity activity = show(walkthrough("tour", false, withoutClose(page("color_as_background", 0))));

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("mobileCampaign.view 0", "mobileCampaign.finished 0"), tracked("mobileCampaign"));
    }
}
