package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import app.account.SessionFacade;
import app.crash.AppLifecycle;
import app.crash.CrashHandler;
import app.events.storage.sqlite.SqliteEventStorage;
import app.model.types.HostType;
import app.sdk.state.VersionPrefs;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.List;
import tracking.AnalyticsEvent;
import tracking.Tracker;

public class AppSdkTest extends SdkTestSupport.Started {

    @Test
    public void initializeRunsEveryStepAndOnlyOnce() {
        assertEquals(134, VersionPrefs.getInstance().getAppVersionCode());
        assertEquals(HostType.UNKNOWN.getValue(), VersionPrefs.getInstance().getHostApplicationType());
        assertNotNull(SessionFacade.accountManager);
        assertNotNull(Tracker.autotrackManager);
        assertNotNull(RxJavaPlugins.getErrorHandler());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(AppSdk.initialized);
        // Index 0 holds the earliest work enqueued during start, which must be the start event.
        AnalyticsEvent started = ShadowJobs.queuedEvents().get(0);
        assertEquals("client.applicationStarted", started.getAction());
        assertEquals("APP_STARTED", started.getParams().get("origin"));
        assertEquals("4.6.2", started.getParams().get("currentSDKVersion"));
        // Initialize already ran in startSdk, so a second call must end in
        // ExceptionInInitializerError; returning normally fails the test.
        try {
            AppSdk.initialize(AppSdk.SdkConfig.create(SdkTestSupport.app(), "key", "app"));
            fail("a second initialize must throw");
        } catch (ExceptionInInitializerError expected) {
        }
    }

    @Test
    public void aRestartClearsTheQueueAndTracksTheSdkReinitialized() throws Exception {
        // The start event's pending work runs first, so the storage count and the last queued
        // event below reflect only the restart.
        ShadowJobs.runPending();
        new AppLifecycle().restart();
        assertEquals(0, SqliteEventStorage.getInstance().getCount());
        List<AnalyticsEvent> queued = ShadowJobs.queuedEvents();
        assertEquals("REINITIALIZED", queued.get(queued.size() - 1).getParams().get("origin"));
    }
}
