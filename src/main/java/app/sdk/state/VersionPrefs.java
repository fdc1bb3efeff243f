/*
 * Keeps app and SDK version details plus the host application type in the preferences inherited
 * from SettingsHolder, through a lazily created shared instance. Each value has its own key and a
 * getter default for when nothing was stored.
 */
package app.sdk.state;

import app.model.types.HostType;
import app.cache.settings.SettingsHolder;

public class VersionPrefs extends SettingsHolder {

    public static VersionPrefs instance;

    public VersionPrefs() {
        super();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static VersionPrefs getInstance() {

        if (instance == null)
            instance = new VersionPrefs();

        return instance;
    }

    public void setAppVersionCode(int version) {

        prefs.edit()
                .putInt("version_app_code", version)
                .apply();
    }

    public void setHostApplicationType(final String appType) {

        prefs.edit()
                .putString("host_application_type", appType)
                .apply();
    }

    public void setLastSdkVersion(final String version) {

        prefs.edit()
                .putString("version_last_sdk", version)
                .apply();
    }

    public void setCurrentSdkVersion(final String version) {

        prefs.edit()
                .putString("version_current_sdk", version)
                .apply();
    }

    public String getHostApplicationType() {

        // Defaults to the string value of HostType.UNKNOWN, so callers get a string even before
        // any host type was saved.
        return prefs.getString("host_application_type", HostType.UNKNOWN.getValue());
    }

    public String getLastSdkVersion() {

        // "unknown" marks a version that was never stored.
        return prefs.getString("version_last_sdk", "unknown");
    }

    public String getCurrentSdkVersion() {

        return prefs.getString("version_current_sdk", "unknown");
    }

    public int getAppVersionCode() {

        // -1 marks an app version code that was never stored.
        return prefs.getInt("version_app_code", -1);
    }
}
