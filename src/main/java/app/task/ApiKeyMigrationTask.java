/*
 * Copies an API key and a JSON-encoded auth token from an older shared-preferences file into the
 * session editor, only when the task's version equals unsetVersion. Both values are written even
 * when missing, so absent prefs leave the session with a null key and token.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;

import app.account.session.storage.SessionEditor;
import app.account.session.storage.SessionStorage;
import app.identity.AuthToken;
import app.sdk.AppSdk;
import app.sdk.config.DefaultApiConfig;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

 public class ApiKeyMigrationTask extends Task {

    public String prefsName = "IxleraSDKPrefs";
    public String tokenKey = "client_token";
    public String apiKeyKey = "client_api_key";
    /**
     * isVersionMatched compares against this exact value, so with it at -1 only a task built with
     * version -1 runs; version 0 or 5 does nothing.
     */
    public static int unsetVersion = -1;
    public int version;

    public final SessionEditor sessionEditor = SessionStorage.getInstance();

    public ApiKeyMigrationTask(int version) {
        this.version = version;
    }

    @Override
    public void execute() {
        if (isVersionMatched()) {
            migrateApiKey();
        }
    }

    public boolean isVersionMatched() {
        return this.version == unsetVersion;
    }

    public final void migrateApiKey() {
        SharedPreferences prefs = AppSdk.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Gson gson = DefaultApiConfig.getInstance().getGson();

        String apiKey = prefs.getString(apiKeyKey, null);
        sessionEditor.setApiKey(apiKey);

        String tokenJson = prefs.getString(tokenKey, null);

        AuthToken authToken = null;
        try {
            // Here the token is plain JSON, not Base64 as in the other migration tasks. Only this
            // exception type is caught. Others propagate.
            authToken = gson.fromJson(tokenJson, AuthToken.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // Reached with null when the pref is missing, since Gson returns null for a null string,
        // or when its JSON was malformed; either way a null token is set.
        sessionEditor.setToken(authToken);
    }
}
