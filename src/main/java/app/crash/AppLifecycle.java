package app.crash;

import app.events.ProfileEventBus;
import app.events.storage.EventStorage;
import app.events.storage.sqlite.SqliteEventStorage;
import app.sdk.AppSdk;
import app.storage.prefs.PreferenceStore;
import app.events.EventTracker;
import lib.engage.sdk.injector.storage.BannerStorage;
import lib.engage.sdk.injector.storage.BannerStorageImpl;
import app.account.model.CustomerInfo;
import tracking.AppStartTracker;
import tracking.Tracker;

/**
 * Both start and restart clear stored events and banners. Restart then tracks a reinitialized
 * event, starts tracking when enabled and notifies account listeners.
 */
public class AppLifecycle {

    public final EventStorage eventStorage;
    public final BannerStorage bannerStorage;

    public AppLifecycle() {
        eventStorage = SqliteEventStorage.getInstance();
        bannerStorage = BannerStorageImpl.getInstance();
    }

    public final void refreshAnalytics() {
        eventStorage.clear();

    }

    /**
     * Clears banner storage and removes stored customer info from preferences.
     */
    public final void initServices() {
        bannerStorage.clearBanners();
        bannerStorage.clearDisplayedBanners();
        bannerStorage.clearWalkthroughId();

        PreferenceStore.getInstance().onRemove(new CustomerInfo());
    }

    public void start() {
        refreshAnalytics();
        initServices();
    }

    public final void checkDebugMode() {
        if (AppSdk.settings.tracker.enabled) {
            EventTracker.initialize();

            if (EventTracker.isTracking()) {
                EventTracker.startTracking();
            }
        }
    }

    public final void logReinit() {
        Tracker.track(new AppStartTracker().buildAppStartedEvent("REINITIALIZED"));
    }

    /**
     * Clearing runs first, so it cannot remove the reinitialized event tracked after it.
     */
    public void restart() {
        refreshAnalytics();
        initServices();

        logReinit();
        checkDebugMode();

        ProfileEventBus.getInstance().dispatchEvent();
    }
}
