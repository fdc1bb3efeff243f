/*
 * Runs per-version startup work for the SDK. It compares the hard-coded current version with the
 * one saved in VersionPrefs, makes sure the security provider has a key, runs migration tasks
 * after an upgrade and saves the new version. handleConfig is the entry point and always checks
 * versions before storing the host application type. State lives in a lazily created singleton
 * whose three flags are set by compareVersion.
 */
package app.security;

import android.os.Build;

import app.model.types.HostType;
import app.sdk.device.DeviceInfo;
import app.sdk.state.VersionPrefs;

/**
 * Tracks SDK version changes and keeps the security keys in place
 */
public class SdkState {

    public static SdkState instance;
    /**
     * Bound lazily through ensureStorage, so every method that reads or writes versions calls that
     * first.
     */
    public VersionPrefs storage;

    public boolean sameVersion;
    public boolean noStoredVersion;
    public boolean upgraded;

    public SdkState() {
        sameVersion = false;
        noStoredVersion = false;
        upgraded = false;
    }

    public static SdkState getInstance() {
        if (null == instance)
            instance = new SdkState();

        return instance;
    }

    public final void ensureSecurity() {
        SecurityProvider provider = SecurityProvider.getInstance();

        // Keys are created here only on API 23 and later. On older devices a missing key is
        // created only by fixKeys or loadKeysIfAny.
        if (!provider.isKeyAvailable() &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            provider.createKey();
        }
    }

    public final void applyConfig(HostType hostConfig) {
        ensureStorage();
        storage.setHostApplicationType(hostConfig.getValue());
    }

    public void handleConfig(HostType config) {
        checkVersionChange();
        applyConfig(config);
    }

    /**
     * Synchronized so that version checks and key creation do not overlap. A same-version result only
     * loads keys and returns without persisting the version. Otherwise the missing-version, upgrade
     * and key checks run, and then the current version is stored.
     */
    public synchronized void checkVersionChange() {
        compareVersion();

        if (sameVersion) {
            loadKeysIfAny();
            return;
        }

        if (noStoredVersion) {
            fixKeys();
        }

        if (upgraded) {
            migrateData();
        }

        ensureSecurity();

        persistVersion();
    }

    public final void compareVersion() {
        ensureStorage();

        int current = currentVersion();
        int stored = getStoredVersion();

        // Example with current 134: stored -1 sets noStoredVersion and upgraded; stored 134 sets
        // only sameVersion; a stored value above 134 sets no flag.
        if (current == stored) {
            sameVersion = true;
        }

        if (stored == -1) {
            noStoredVersion = true;
        }

        if (current > stored) {
            upgraded = true;
        }
    }

    public final int currentVersion() {
        return 134;
    }

    public final String getStoredSdkVersion() {
        ensureStorage();
        return storage.getCurrentSdkVersion();
    }

    /**
     * compareVersion treats a stored value of -1 as no version saved.
     */
    public final int getStoredVersion() {
        ensureStorage();
        return storage.getAppVersionCode();
    }

    public final void fixKeys() {
        // isSecurityReady reports false on any exception, so a provider failure also leads to a
        // createKey attempt.
        if (!isSecurityReady()) {
            SecurityProvider.getInstance().createKey();
        }
    }

    /**
     * Must run before persistVersion, which replaces the stored SDK version that is recorded here as the
     * last version.
     */
    public final void migrateData() {
        int storedVersion = getStoredVersion();
        int targetVersion = currentVersion();

        // Only the stored version reaches the tasks, and hasResults builds the task list that
        // runAll then executes.
        CheckRunner runner = new CheckRunner(targetVersion, storedVersion);
        if (runner.hasResults()) {
            runner.runAll();
        }

        storage.setLastSdkVersion(getStoredSdkVersion());
    }

    public final void loadKeysIfAny() {
        if (!isSecurityReady()) {
            SecurityProvider.getInstance().createKey();
        }
    }

    public final boolean isSecurityReady() {
        boolean ready = false;

        try {
            SecurityProvider provider = SecurityProvider.getInstance();
            // Any exception, including one raised while creating the provider, counts as not
            // ready.
            ready = provider.isKeyAvailable();
        } catch (Exception ignored) {

        }

        return ready;
    }

    public final void ensureStorage() {
        if (null == storage) {
            storage = VersionPrefs.getInstance();
        }
    }

    public final void persistVersion() {
        if (null == storage) {
            storage = VersionPrefs.getInstance();
        }

        // Saves both the numeric code compared on the next check and the SDK version string that a
        // later migrateData records as the last version.
        storage.setAppVersionCode(currentVersion());
        storage.setCurrentSdkVersion(DeviceInfo.Info.sdkVersion);
    }
}
