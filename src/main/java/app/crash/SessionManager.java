/*
 * Keeps the stored push encryption flag in line with the SDK setting. syncState only raises the
 * change marker and shutdown lowers it, so a change seen by an earlier syncState call still makes
 * shutdown clear push registration and dispatch an auth event.
 */
package app.crash;

import app.events.AuthEventBus;
import app.sdk.AppSdk;
import app.sdk.state.PushPrefs;

public class SessionManager {

    public PushPrefs settings;

    /**
     * Binds the PushPrefs instance lazily, so either public method can be called first.
     */
    public final void ensureSettings() {
        if (null == settings)
            settings = PushPrefs.getInstance();
    }

    public final void syncState() {
        ensureSettings();

        boolean newValue = AppSdk.settings.notifications.isEncryptionEnabled();
        if (newValue != settings.isEncryptionFlag()) {
            settings.setEncryptionFlagChange(true);
        }

        settings.setEncryptionFlag(newValue);
    }

    public void shutdown() {
        ensureSettings();

        syncState();

        if (settings.isEncryptionFlagChange()) {
            settings.setRegisterForPush(false);
            AuthEventBus.getInstance().dispatchEvent();
        }

        settings.setEncryptionFlagChange(false);
    }

}
