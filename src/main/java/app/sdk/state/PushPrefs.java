/*
 * Stores three push-related booleans in the preferences inherited from SettingsHolder, one key
 * each, through a lazily created shared instance. Each getter returns false while its key has
 * never been written.
 */
package app.sdk.state;

import app.cache.settings.SettingsHolder;

public class PushPrefs extends SettingsHolder {

    public static PushPrefs instance;

    public PushPrefs() {
        super();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static PushPrefs getInstance() {

        if (instance == null)
            instance = new PushPrefs();

        return instance;
    }

    public void setEncryptionFlagChange(boolean encryptionFlagChange) {

        prefs.edit()
                .putBoolean("push_encryption_flag_change", encryptionFlagChange)
                .apply();
    }

    public void setEncryptionFlag(boolean encryptionFlag) {

        prefs.edit()
                .putBoolean("push_encryption_flag", encryptionFlag)
                .apply();
    }

    public void setRegisterForPush(boolean registerForPush) {

        prefs.edit()
                .putBoolean("should_register_for_push", registerForPush)
                .apply();
    }

    public boolean isEncryptionFlagChange() {

        // False is returned when the key is absent, so the encryption flag change counts as off
        // until it is set.
        return prefs.getBoolean("push_encryption_flag_change", false);
    }

    public boolean isEncryptionFlag() {

        return prefs.getBoolean("push_encryption_flag", false);
    }

    public boolean isRegisterForPush() {

        return prefs.getBoolean("should_register_for_push", false);
    }
}
