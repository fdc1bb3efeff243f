/*
 * Base for settings classes: gives subclasses one private SharedPreferences file and the SDK's
 * shared Gson instance, both fetched once at construction.
 */
package app.cache.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.sdk.AppSdk;
import app.sdk.config.DefaultApiConfig;
import com.google.gson.Gson;

public abstract class SettingsHolder {

    public final SharedPreferences prefs;
    public final Gson gson;

    public SettingsHolder() {
        prefs = AppSdk.getContext().getSharedPreferences("IxleraSDKPrefs",
                Context.MODE_PRIVATE);
        gson = DefaultApiConfig.getInstance().getGson();
    }
}
