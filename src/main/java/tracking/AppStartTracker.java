/*
 * Builds and sends the AppStarted event with device, SDK and network details. An instance listens
 * to the app lifecycle source and the generic event bus. A lifecycle event marks the app started.
 * A general_settings_enabled value of true that arrives before any lifecycle event sends
 * AppStarted through Tracker.track. The constructor registers with both sources, so each new
 * instance adds listeners.
 */
package tracking;

import android.graphics.Point;

import app.analytics.sdk.events.custom.view.AppStartedEvent;
import app.sdk.AppSdk;
import app.crash.RootChecker;
import app.events.AppLifecycleSource;
import app.events.EventListener;
import app.events.EventSource;
import app.events.GenericEventBus;
import app.sdk.device.DeviceInfo;
import app.sdk.util.NetworkInfo;
import app.sdk.util.SdkInfo;

import java.util.HashMap;

/**
 * App start tracker that tracks app started system event.
 * Sends it when general settings get enabled before the app was started.
 */
public class AppStartTracker implements EventListener {

    /**
     * Set to true by the first lifecycle event; once true, later settings changes send nothing.
     */
    public boolean appStarted = false;

    public AppStartTracker() {
        registerListeners();
    }

    @Override
    public void onEvent(EventSource source, HashMap<String, Object> params) {
        // Classes are compared exactly, so events from subclasses of these sources are ignored.
        if (source.getClass() == AppLifecycleSource.class) {
            this.appStarted = true;
        }
        if (source.getClass() == GenericEventBus.class) {
            if (params.containsKey("general_settings_enabled")) {
                // The value is cast to Boolean. A null value throws NullPointerException on
                // unboxing while appStarted is still false.
                onGeneralSettingsChanged((Boolean) params.get("general_settings_enabled"));
            }
        }
    }

    public AppStartedEvent buildAppStartedEvent(String deepLink) {
        // The screen size becomes deviceResolution as width x height, for example 1080x2340, and
        // deepLink is stored as origin.
        Point screenSize = DeviceInfo.getScreenSize();
        AppStartedEvent appStartedEvent = new AppStartedEvent(
                "AppStarted", new EventParams.Builder()
                .putString("currentSDKVersion", DeviceInfo.Info.sdkVersion)
                .putString("lastSDKVersion", SdkInfo.Info.lastVersion)
                .putString("sdkVersionCode", "134")
                .putString("applicationName", DeviceInfo.getApplicationName(AppSdk.getContext()))
                .putString("version", DeviceInfo.getAppVersion())
                .putString("appVersionCode", DeviceInfo.getAppVersionCode())
                .putString("deviceId", DeviceInfo.getDeviceId())
                .putString("deviceModel", DeviceInfo.Info.model)
                .putString("deviceManufacturer", DeviceInfo.Info.manufacturer)
                .putString("deviceResolution", screenSize.x + "x" +
                        screenSize.y)
                .putString("deviceType", DeviceInfo.Info.deviceType)
                .putString("os", DeviceInfo.Info.os)
                .putString("osVersion", DeviceInfo.Info.osVersion)
                .putString("osLanguage", DeviceInfo.Info.osLanguage)
                .putString("systemPushConsent", DeviceInfo.Info.systemPushConsent)
                .putBoolean("backgroundRestricted", DeviceInfo.isBackgroundRestricted())
                .putString("networkType", NetworkInfo.Info.networkType)
                .putBoolean("deviceRooted", RootChecker.isRooted())
                .putString("origin", deepLink)
                .build());

        // Network and cell details are added only when known, so missing data leaves the key out
        // rather than sending null.
        if (NetworkInfo.Info.networkCountry != null) {
            appStartedEvent.getParams().put("networkCountry", NetworkInfo.Info.networkCountry);
        }
        if (NetworkInfo.Info.cellType != null) {
            appStartedEvent.getParams().put("cellType", NetworkInfo.Info.cellType);
        }
        if (NetworkInfo.Info.cellCarrier != null) {
            appStartedEvent.getParams().put("cellCarrier", NetworkInfo.Info.cellCarrier);
        }
        if (NetworkInfo.Info.cellCountry != null) {
            appStartedEvent.getParams().put("cellCountry", NetworkInfo.Info.cellCountry);
        }
        if (NetworkInfo.Info.cellRoaming != null) {
            appStartedEvent.getParams().put("cellRoaming", NetworkInfo.Info.cellRoaming);
        }
        return appStartedEvent;
    }

    public final void registerListeners() {
        AppLifecycleSource.getInstance().addListener(this);
        GenericEventBus.getInstance().addListener(this);
    }

    public final void onGeneralSettingsChanged(Boolean generalSettingsEnabled) {
        // Sends only if no lifecycle event has arrived yet and the new value is true.
        if (!appStarted && generalSettingsEnabled) {
            sendAppStarted();
        }
    }

    public final void sendAppStarted() {
        // The origin is always APP_STARTED here, the same value Tracker.trackAppStarted passes.
        Tracker.track(buildAppStartedEvent("APP_STARTED"));
    }
}
