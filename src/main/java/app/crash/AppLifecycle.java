package app.crash;

import app.events.AccountEventBus;
import app.events.storage.EventStorage;
import app.events.storage.sqlite.SqliteEventStorage;
import app.sdk.AppSdk;
import app.storage.prefs.PreferenceStore;
import campaigns.EventTracker;
import campaigns.storage.BannerStorage;
import campaigns.storage.BannerStorageImpl;
import model.customer.CustomerInfo;
import tracking.AppStartTracker;
import tracking.Tracker;

/**
 * Both start and restart clear stored events and banners. Restart then tracks a reinitialized
 * event, starts tracking when enabled and notifies account listeners.
 */
public class AppLifecycle {

    public final EventStorage analytics;
    public final BannerStorage serviceRegistry;

    public AppLifecycle() {
        analytics = SqliteEventStorage.getInstance();
        serviceRegistry = BannerStorageImpl.getInstance();
    }

    public final void refreshAnalytics() {
        analytics.clear();

    }

    /**
     * Clears banner storage and removes stored customer info from preferences.
     */
    public final void initServices() {
        serviceRegistry.clear();
        serviceRegistry.reset();
        serviceRegistry.flush();

        PreferenceStore.getInstance().onRemove(CustomerInfo.class);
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

        AccountEventBus.getInstance().dispatchEvent();
    }
}
