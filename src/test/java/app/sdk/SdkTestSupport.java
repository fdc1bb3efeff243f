package app.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.account.AuthManager;
import app.account.SessionFacade;
import app.account.SessionStoreProvider;
import app.account.session.storage.SessionStorage;
import app.auth.flow.AuthCall;
import app.auth.flow.ValueAuthCall;
import app.cache.db.DatabaseHelper;
import app.config.repository.CachedConfigRepository;
import app.crash.CrashHandler;
import app.events.AccountEventBus;
import app.events.ApiKeyEventBus;
import app.events.AppLifecycleSource;
import app.events.AuthEventBus;
import app.events.EventTracker;
import app.events.GenericEventBus;
import app.events.LogoutEventBus;
import app.events.ProfileEventBus;
import app.events.remote.impl.EventBatchSenderImpl;
import app.events.storage.sqlite.SqliteEventStorage;
import app.page.holder.ActionHandlerHolder;
import app.sdk.config.DefaultApiConfig;
import app.sdk.state.PushPrefs;
import app.sdk.state.VersionPrefs;
import app.sdk.util.DebugLogger;
import app.security.EncryptionProvider;
import app.security.SdkState;
import app.security.SecurityProvider;
import app.security.ServerTime;
import app.settings.SettingsHolder;
import app.storage.prefs.PreferenceStore;
import g.t.a.m.campaign.repository.CampaignRepositoryImpl;
import io.reactivex.plugins.RxJavaPlugins;
import lib.engage.sdk.injector.storage.BannerStorageImpl;
import net.selveto.HttpClientFactory;
import standin.BackendRoutes;
import standin.StandInServer;
import tracking.Tracker;

/**
 * Starts the SDK as the app does, against the backend stand-in, on each test's own Application.
 * The SDK keeps its parts in static fields, and the app its Koin, which outlive a test: reset()
 * forgets them all, before every test's application is set up (a Robolectric plugin, named in
 * META-INF/services), so that each boot of MainApplication starts them afresh as a new process would.
 */
public final class SdkTestSupport implements TestEnvironmentLifecyclePlugin {

    /**
     * Robolectric calls this before it creates each test's Application, so the reset happens even
     * for tests that never call stop().
     */
    @Override
    public void onSetupApplicationState() {
        reset();
    }

    /** A test of the SDK on its own Application, started as start() does before each test and stopped after. */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = Application.class)
    public abstract static class Started {

        @Before
        public void startSdk() throws IOException {
            start();
        }

        @After
        public void stopSdk() {
            stop();
        }
    }

    public static StandInServer server;
    public static BackendRoutes backend;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stand-in up, SDK started with crash reporting (the thread's handler is put back by reset). */
    public static void start() throws IOException {
        server = new StandInServer();
        backend = BackendRoutes.register(server, null);
        start(server.baseUrl());
    }

    /** The SDK started against a backend at this URL. */
    public static void start(String baseUrl) {
        // Crash reporting makes the SDK install a CrashHandler as the default uncaught-exception
        // handler, and reset() restores the handler it wraps.
        AppSdk.initialize(AppSdk.SdkConfig.create(app(), BackendRoutes.APP_API_KEY, "test app")
                .setCustomBaseUrl(baseUrl).setCrashReporting(true));
    }

    public static void stop() {
        // The null check lets stop() run after start(String) or with no start at all; reset() runs
        // in every case.
        if (server != null) server.stop();
        server = null;
        reset();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background fetches answer meanwhile). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds of idling plus a 10 ms sleep, roughly five seconds, then
        // asserts so that a timeout fails the test instead of hanging it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Executes a facade call: "done" for a plain call, the value for a value call, or the ApiFailure. */
    @SuppressWarnings("unchecked")
    public static Object run(Object call) throws InterruptedException {
        Object[] out = new Object[1];
        // A plain AuthCall reports success without a value, so out receives the string done. Any
        // other object is cast to ValueAuthCall, and out receives its value or the failure.
        if (call instanceof AuthCall) ((AuthCall<?>) call).execute(() -> out[0] = "done", failure -> out[0] = failure);
        else ((ValueAuthCall<Object>) call).execute(value -> out[0] = value, failure -> out[0] = failure);
        // Polls up to 2000 rounds of 5 ms, roughly ten seconds. If nothing arrived, null is
        // returned without failing, and a value call that succeeds with null also runs to the
        // limit.
        for (int i = 0; out[0] == null && i < 2000; i++) {
            idle();
            Thread.sleep(5);
        }
        return out[0];
    }

    public static void reset() {
        // Koin is stopped first, so the next boot starts a new global context.
        GlobalContext.INSTANCE.stopKoin();
        // Only a CrashHandler is unwound, back to the handler it wraps; any other default handler
        // is left in place.
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)
            Thread.setDefaultUncaughtExceptionHandler(((CrashHandler) Thread.getDefaultUncaughtExceptionHandler()).defaultHandler);
        RxJavaPlugins.reset();
        DebugLogger.setEnabled(false);
        ShadowJobs.work.clear();
        AppSdk.initialized = false;
        // The holder is nulled before getInstance(), so AppSdk.settings receives a new instance,
        // not the previous test's.
        SettingsHolder.instance = null;
        AppSdk.settings = SettingsHolder.getInstance();
        AppSdk.SdkConfig.customBaseUrl = null;
        AppSdk.SdkConfig.crashReporting = false;
        // These fields hold the SDK's singletons and buses, and clearing them drops every
        // reference to the previous boot's Application and backend URL.
        SdkState.instance = null;
        VersionPrefs.instance = null;
        PushPrefs.instance = null;
        SecurityProvider.instance = null;
        EncryptionProvider.instance = null;
        SessionFacade.accountManager = null;
        AuthManager.instance = null;
        app.account.AccountServiceImpl.instance = null;
        api.service.impl.AuthServiceImpl.instance = null;
        SessionStoreProvider.store = null;
        SessionStorage.instance = null;
        Tracker.dispatcher = null;
        Tracker.autotrackManager = null;
        SqliteEventStorage.instance = null;
        DatabaseHelper.instance = null;
        EventBatchSenderImpl.instance = null;
        HttpClientFactory.instance = null;
        DefaultApiConfig.instance = null;
        CachedConfigRepository.instance = null;
        ServerTime.instance = null;
        ServerTime.deviceClockChanged = false;
        PreferenceStore.instance = null;
        AppLifecycleSource.instance = null;
        LogoutEventBus.instance = null;
        ProfileEventBus.instance = null;
        AuthEventBus.instance = null;
        ApiKeyEventBus.instance = null;
        AccountEventBus.instance = null;
        GenericEventBus.instance = null;
        app.page.api.Promotions.service = null;
        app.promotions.repository.PromotionRepositoryImpl.instance = null;
        // the messaging hub (its receivers stay registered with the LocalBroadcastManager, which lives on)
        EventTracker.tracking = false;
        EventTracker.requests.clear();
        EventTracker.setWalkthroughListener(null);
        EventTracker.setBannerListener(null);
        ActionHandlerHolder.handler = null;
        forget(CampaignRepositoryImpl.class);
        forget(BannerStorageImpl.class);
    }

    /**
     * Sets the static field named instance on the given class to null. A class without that field,
     * or one that refuses access, fails the test with an AssertionError that wraps the cause.
     */
    private static void forget(Class<?> singleton) {
        try {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
