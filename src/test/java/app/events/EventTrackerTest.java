/*
 * Runs the campaign hub as the SDK starts it, against a local server whose campaign routes each
 * test fills before start. At start the SDK fetches the walkthrough, which opens
 * WalkthroughActivity, and the banners, which are kept in BannerStorageImpl. A tracked event whose
 * label matches a kept banner's trigger opens BannerActivity once, if the host's BannerListener
 * allows it. Activity starts are read from the shadow application's queue. The fetches complete
 * asynchronously, so tests poll with await.
 */
package app.events;

import static app.events.Campaigns.banner;
import static app.events.Campaigns.message;
import static app.events.Campaigns.page;
import static app.events.Campaigns.walkthrough;
import static app.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixlera.sdk.injector.net.model.inject.walkthrough.WalkthroughResponse;
import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;
import com.ixlera.sdk.injector.ui.push.BannerActivity;
import com.ixlera.sdk.injector.ui.walkthrough.WalkthroughActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import api.error.ApiFailure;
import app.crash.AppLifecycle;
import app.events.custom.CustomEvent;
import app.sdk.SdkTestSupport;
import g.t.a.m.presentation.BannerListener;
import g.t.a.m.presentation.WalkthroughListener;
import lib.engage.sdk.injector.storage.BannerStorageImpl;
import standin.BackendRoutes;
import standin.CampaignRoutes;
import standin.StandInServer;
import tracking.EventParams;
import tracking.Tracker;

/** The campaign hub as AppSdk starts it, against the campaign backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventTrackerTest {

    /**
     * Routes that serve the walkthrough and the banner list; a test fills them before the SDK
     * starts.
     */
    CampaignRoutes campaigns;

    @Before
    public void serve() throws Exception {
        // A fresh server and fresh routes for each test, so nothing fetched in one test carries
        // into the next. SdkTestSupport's static fields point the SDK at them.
        SdkTestSupport.server = new StandInServer();
        SdkTestSupport.backend = BackendRoutes.register(SdkTestSupport.server, null);
        campaigns = CampaignRoutes.register(SdkTestSupport.server, null);
    }

    @After
    public void stop() {
        SdkTestSupport.stop();
    }

    /**
     * Started activities are only recorded on the shadow. getNextStartedActivity removes one from
     * the queue, while peekNextStartedActivity leaves it there.
     */
    static ShadowApplication app() {
        return shadowOf(SdkTestSupport.app());
    }

    /**
     * Banner storage is a singleton, so these are exactly the banners the SDK kept.
     */
    static List<TemplateBanner> kept() {
        return BannerStorageImpl.getInstance().getBanners();
    }

    @Test
    public void atStartTheWalkthroughIsShownOnceAndTheSdksValidBannersAreKept() throws Exception {
        campaigns.walkthrough = walkthrough("tour-1", false, page("color_as_background", 0));
        campaigns.banners.add(message("ixlera", banner("b1", "Play", 0, page("color_as_background", 0))));
        campaigns.banners.add(message("another-sdk", banner("b2", "Play", 0, page("color_as_background", 0))));
        // Only b1 ends up kept: b2 comes from another issuer, and b3 has a video page.
        campaigns.banners.add(message("ixlera", banner("b3", "Play", 0, page("video", 0))));
        int[] loaded = {0};
        // The listener is set before start so it hears the walkthrough fetched at start.
        EventTracker.setWalkthroughListener(new WalkthroughListener() {
            @Override
            public void onLoaded(WalkthroughResponse response) {
                loaded[0]++;
            }
        });
        SdkTestSupport.start(SdkTestSupport.server.baseUrl());

        // The walkthrough activity and the banner arrive at different times, so the wait covers
        // both.
        await(() -> app().peekNextStartedActivity() != null && kept().size() == 1);
        Intent shown = app().getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("tour-1", ((WalkthroughResponse) shown.getParcelableExtra("content")).getWalkthroughId());
        assertEquals("b1", kept().get(0).getCampaign().getHashId());

        // startTracking fetches the walkthrough again, as the second onLoaded shows, but an id
        // that was already shown opens nothing.
        EventTracker.startTracking();
        await(() -> loaded[0] == 2);
        assertNull("a walkthrough already shown is not shown again", app().getNextStartedActivity());
    }

    @Test
    public void anEventWhoseLabelIsABannersTriggerShowsItOnceWhenTheHostLetsIt() throws Exception {
        campaigns.banners.add(message("ixlera", banner("b1", "Play", 0, page("color_as_background", 0))));
        SdkTestSupport.start(SdkTestSupport.server.baseUrl());
        await(() -> kept().size() == 1);
        // canShow reads allowed on every call, so flipping the flag later changes the answer.
        boolean[] allowed = {false};
        EventTracker.setBannerListener(new BannerListener() {
            @Override
            public boolean canShow(TemplateBanner banner) {
                return allowed[0];
            }
        });

        // Triggers are matched on the event's label, Play, not on its action.
        Tracker.track(new CustomEvent("video.play", "Play", new EventParams.Builder().build()));
        assertNull("the host refused it", app().getNextStartedActivity());
        allowed[0] = true;
        Tracker.track(new CustomEvent("video.stop", "Stop", new EventParams.Builder().build()));
        assertNull("no banner waits for that label", app().getNextStartedActivity());
        Tracker.track(new CustomEvent("video.play", "Play", new EventParams.Builder().build()));
        Intent shown = app().getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("b1", ((TemplateBanner) shown.getParcelableExtra("content")).getCampaign().getHashId());
        Tracker.track(new CustomEvent("video.play", "Play", new EventParams.Builder().build()));
        assertNull("a banner is shown once", app().getNextStartedActivity());

        // clear empties the banner storage, so no later label can open a banner.
        EventTracker.clear();
        assertTrue(kept().isEmpty());
    }

    @Test
    public void aRestartForgetsWhatWasKeptAndShownAndFetchesAnew() throws Exception {
        campaigns.walkthrough = walkthrough("tour-1", false, page("color_as_background", 0));
        campaigns.banners.add(message("ixlera", banner("b1", "Play", 0, page("color_as_background", 0))));
        SdkTestSupport.start(SdkTestSupport.server.baseUrl());
        await(() -> app().peekNextStartedActivity() != null && kept().size() == 1);
        app().getNextStartedActivity();
        // Marks b1 as displayed so the restart can be seen clearing that mark.
        BannerStorageImpl.getInstance().markDisplayed("b1");

        // restart drops the kept banners and displayed marks before it returns, since the
        // assertions right after it do not wait. It then fetches again, so the walkthrough opens
        // anew.
        new AppLifecycle().restart();
        assertTrue(kept().isEmpty());
        assertFalse(BannerStorageImpl.getInstance().isDisplayed("b1"));
        await(() -> app().peekNextStartedActivity() != null && kept().size() == 1);
    }

    @Test
    public void aWalkthroughTheBackendCannotGiveIsReportedToTheHost() throws Exception {
        ApiFailure[] failure = {null};
        // No walkthrough is set on the routes, so the fetch at start fails. The listener receives
        // the failure with status 404, and no activity starts.
        EventTracker.setWalkthroughListener(new WalkthroughListener() {
            @Override
            public void onError(ApiFailure apiFailure) {
                failure[0] = apiFailure;
            }
        });
        SdkTestSupport.start(SdkTestSupport.server.baseUrl());

        await(() -> failure[0] != null);
        assertEquals(404, failure[0].statusCode);
        assertNull(app().getNextStartedActivity());
    }
}
