/*
 * Chooses the key-handling strategy once per process by API level: API 23 and later get
 * MarshmallowSecurity, older devices PreMarshmallowSecurity. The choice is cached in the static
 * instance.
 */
package app.security;

import android.os.Build;

import app.crypto.TextCipher;

public abstract class SecurityProvider {

    public static SecurityProvider instance;

    public static SecurityProvider getInstance() {
        if (null == instance) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                instance = new MarshmallowSecurity();
            } else {
                instance = new PreMarshmallowSecurity();
            }
        }

        return instance;
    }

    public abstract TextCipher getTextCipher();

    public abstract void createKey();

    public abstract boolean isKeyAvailable();

}
