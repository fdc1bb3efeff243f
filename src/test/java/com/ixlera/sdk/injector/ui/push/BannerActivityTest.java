/*
 * Shows campaign banners in BannerActivity under Robolectric and checks their timing, closing and
 * link handling. Each test builds banner JSON with the Campaigns helpers and starts the activity
 * through show(). It then reads what the banner listener from setUp heard, the links a handler or
 * the application received, the activity started next and the mobileCampaign events tracked. A
 * link goes first to the handler registered in ActionHandlerHolder. With none registered, it goes
 * to an application that implements ModalActionHandler, and otherwise it opens as a view intent.
 */
package com.ixlera.sdk.injector.ui.push;

import static app.events.Campaigns.banner;
import static app.events.Campaigns.page;
import static app.events.Campaigns.parse;
import static app.events.Campaigns.tracked;
import static app.events.Campaigns.withoutClose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.events.EventTracker;
import app.page.holder.ActionHandlerHolder;
import app.sdk.SdkTestSupport;
import g.t.a.m.presentation.BannerListener;
import g.t.a.m.presentation.ModalActionHandler;
import g.t.a.m.presentation.PresentationType;
import lib.engage.sdk.R;

public class BannerActivityTest extends SdkTestSupport.Started {

    /** An application that handles the modals' links itself, keeping them open. */
    public static class LinkApp extends Application implements ModalActionHandler {
        /**
         * Each link is recorded with its presentation type in front, as BANNER followed by the
         * link.
         */
        final List<String> links = new ArrayList<>();

        @Override
        public boolean openUrl(PresentationType type, String url) {
            // A list's add returns true, so this records the link and answers false, which leaves
            // the banner open.
            return links.add(type + " " + url) && false;
        }

        @Override
        public boolean handleDeepLink(PresentationType type, String deepLink) {
            return links.add(type + " " + deepLink) && false;
        }
    }

    final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // canShow answers true, so every banner in these tests is presented.
        EventTracker.setBannerListener(new BannerListener() {
            @Override
            public boolean canShow(TemplateBanner banner) {
                return true;
            }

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

    public static BannerActivity show(JsonObject banner) {
        // The JSON is parsed into a TemplateBanner and packed into the activity's intent.
        Intent intent = BannerActivity.createIntent(SdkTestSupport.app(), parse(banner, TemplateBanner.class));
        BannerActivity activity = Robolectric.buildActivity(BannerActivity.class, intent).setup().get();
        // Idling runs what the activity posted while starting, so the presented call has arrived
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aBannerWithoutCloseButtonIgnoresBackAndHidesAfterItsTimeout() {
        // The 5 acts as the banner's display time in seconds, as the 4 s and 5 s checks below
        // show.
        BannerActivity activity = show(banner("b1", "Play", 5, withoutClose(page("color_as_background", 0))));
        assertEquals(Arrays.asList("presented"), heard);

        // Without a close button the back press is ignored: the activity is still open 4 s later.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("presented", "closed"), heard);
        // The banner tracks one view and one closed event.
        assertEquals(Arrays.asList("mobileCampaign.view", "mobileCampaign.closed"), tracked("mobileCampaign"));
    }

    @Test
    public void aLinkGoesToTheRegisteredHandlerFirstAndOtherwiseOpensAndClosesTheBanner() {
        List<String> handled = new ArrayList<>();
        ActionHandlerHolder.setHandler(new ModalActionHandler() {
            @Override
            public boolean openUrl(PresentationType type, String url) {
                return false;
            }

            @Override
            public boolean handleDeepLink(PresentationType type, String deepLink) {
                // A list's add returns true, so this handler claims every deep link.
                return handled.add(type + " " + deepLink);
            }
        });
        BannerActivity activity = show(banner("b1", "Play", 0, withoutClose(page("color_as_background", 0))));
        activity.findViewById(R.id.button).performClick();
        assertEquals(Arrays.asList("BANNER renrevel://page/0"), handled);
        assertTrue("the handler's true closes the banner", activity.isFinishing());
        assertNull(shadowOf(SdkTestSupport.app()).getNextStartedActivity());

        ActionHandlerHolder.setHandler(null);
        JsonObject page = withoutClose(page("color_as_background", 0));
        // The button is disabled, and the click is made on the root view instead.
        page.getAsJsonObject("button").addProperty("is_enabled", false);
        page.getAsJsonObject("action").addProperty("type", "OPEN_URL");
        page.getAsJsonObject("action").addProperty("item", "https://example.com/offer");
        activity = show(banner("b2", "Play", 0, page));
        activity.findViewById(R.id.root).performClick();
        // With no handler and a plain application, the link opens as a view intent.
        Intent opened = shadowOf(SdkTestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/offer", opened.getDataString());
        assertTrue(activity.isFinishing());
        List<String> each = Arrays.asList("mobileCampaign.view", "mobileCampaign.clicked", "mobileCampaign.closed");
        // Each banner tracks view, clicked and closed once: the first three events are b1's, the
        // next three b2's.
        assertEquals(each, tracked("mobileCampaign").subList(0, 3));
        assertEquals(each, tracked("mobileCampaign").subList(3, 6));
    }

    @Test
    @Config(application = LinkApp.class)
    public void anApplicationThatHandlesLinksGetsThemWhenNoHandlerIsRegistered() {
        BannerActivity activity = show(banner("b1", "Play", 0, page("image_with_text_below", 0)));
        activity.findViewById(R.id.button).performClick();
        // With LinkApp as the application and no handler set, the application receives the link.
        assertEquals(Arrays.asList("BANNER renrevel://page/0"), ((LinkApp) SdkTestSupport.app()).links);
        // LinkApp answers false, so the banner stays open and no other activity starts.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(SdkTestSupport.app()).getNextStartedActivity());
    }
}
