/*
 * A lazy singleton over SettingsHolder's prefs and gson. The API key is stored as a plain string
 * and the token as a JSON string under its own key.
 */
package app.account.session.storage;

import app.cache.settings.SettingsHolder;
import app.identity.AuthToken;

/**
 * Keeps the client's API key and session token (as JSON) in the SDK's preferences.
 */
public class SessionStorage extends SettingsHolder implements SessionEditor {

    public static SessionStorage instance;

    public static SessionStorage getInstance() {
        if (instance == null) instance = new SessionStorage();
        return instance;
    }

    public String getApiKey() {
        return prefs.getString("session_api_key", null);
    }

    @Override
    public void setApiKey(String apiKey) {
        prefs.edit().putString("session_api_key", apiKey).apply();
    }

    public AuthToken getToken() {
        // With no stored token the string is null, and Gson's fromJson returns null for it, so
        // callers get a null token.
        return gson.fromJson(prefs.getString("session_token", null), AuthToken.class);
    }

    @Override
    public void setToken(AuthToken token) {
        // A null token puts null, which SharedPreferences treats as removing the key.
        prefs.edit().putString("session_token", token == null ? null : gson.toJson(token)).apply();
    }
}
