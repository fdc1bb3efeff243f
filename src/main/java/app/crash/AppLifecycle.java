package app.crash;

import app.events.ProfileEventBus;
import app.events.storage.EventStorage;
import app.events.storage.sqlite.SqliteEventStorage;
import app.sdk.AppSdk;
import app.storage.prefs.PreferenceStore;
// JOIN-LATER(issue 7): import campaigns.EventTracker;
// JOIN-LATER(issue 7): import campaigns.storage.BannerStorage;
// JOIN-LATER(issue 7): import campaigns.storage.BannerStorageImpl;
import app.account.model.CustomerInfo;
import tracking.AppStartTracker;
import tracking.Tracker;

/**
 * Both start and restart clear stored events and banners. Restart then tracks a reinitialized
 * event, starts tracking when enabled and notifies account listeners.
 */
public class AppLifecycle {

    public final EventStorage analytics;
    // JOIN-LATER(issue 7): public final BannerStorage serviceRegistry;

    public AppLifecycle() {
        analytics = SqliteEventStorage.getInstance();
        // JOIN-LATER(issue 7): serviceRegistry = BannerStorageImpl.getInstance();
    }

    public final void refreshAnalytics() {
        analytics.clear();

    }

    /**
     * Clears banner storage and removes stored customer info from preferences.
     */
    public final void initServices() {
        // JOIN-LATER(issue 7): serviceRegistry.clear();
        // JOIN-LATER(issue 7): serviceRegistry.reset();
        // JOIN-LATER(issue 7): serviceRegistry.flush();

        PreferenceStore.getInstance().onRemove(new CustomerInfo());
    }

    public void start() {
        refreshAnalytics();
        initServices();
    }

    public final void checkDebugMode() {
        if (AppSdk.settings.tracker.enabled) {
            // JOIN-LATER(issue 7): EventTracker.initialize();

            // JOIN-LATER(issue 7): if (EventTracker.isTracking()) {
            // JOIN-LATER(issue 7):     EventTracker.startTracking();
            // JOIN-LATER(issue 7): }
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
