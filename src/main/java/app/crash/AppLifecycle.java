/*
 * Resets locally cached SDK state. start clears stored events, banner data and the saved customer
 * info. restart does the same, then records a REINITIALIZED app-start event, starts tracking when
 * the settings allow it, and finally notifies profile listeners.
 */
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

public class AppLifecycle {

    public final EventStorage eventStorage;
    public final BannerStorage bannerStorage;

    public AppLifecycle() {
        eventStorage = SqliteEventStorage.getInstance();
        bannerStorage = BannerStorageImpl.getInstance();
    }

    public final void clearEvents() {
        eventStorage.clear();

    }

    /**
     * Clears all three kinds of banner state: current banners, the record of displayed ones and
     * the walkthrough id.
     */
    public final void clearBannersAndCustomerInfo() {
        bannerStorage.clearBanners();
        bannerStorage.clearDisplayedBanners();
        bannerStorage.clearWalkthroughId();

        // The customer info entry is removed by handing the preference store a freshly constructed
        // CustomerInfo.
        PreferenceStore.getInstance().onRemove(new CustomerInfo());
    }

    public void start() {
        clearEvents();
        clearBannersAndCustomerInfo();
    }

    /**
     * Tracking is initialized only when the tracker setting is on, and started only if
     * initialization leaves the tracker in tracking state.
     */
    public final void startTrackingIfEnabled() {
        if (AppSdk.settings.tracker.enabled) {
            EventTracker.initialize();

            if (EventTracker.isTracking()) {
                EventTracker.startTracking();
            }
        }
    }

    public final void trackReinitialized() {
        Tracker.track(new AppStartTracker().buildAppStartedEvent("REINITIALIZED"));
    }

    /**
     * Profile listeners are notified last, after the caches are empty and tracking has been set up
     * again.
     */
    public void restart() {
        clearEvents();
        clearBannersAndCustomerInfo();

        trackReinitialized();
        startTrackingIfEnabled();

        ProfileEventBus.getInstance().dispatchEvent();
    }
}
