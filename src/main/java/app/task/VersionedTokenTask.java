/*
 * Reads a Base64-wrapped JSON auth token from an older preferences file with Gson, recreates it
 * through AuthToken.create with its extraData carried along, and stores the result, possibly null,
 * in the session state. It runs for any version up to and including 129.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;

import app.account.SessionStoreProvider;
import app.identity.AuthToken;
import app.sdk.AppSdk;
import app.sdk.config.DefaultApiConfig;
import app.sdk.state.StateStore;
import app.util.Base64Util;

import com.google.gson.Gson;

 public class VersionedTokenTask extends Task {

    public String prefsName = "IxleraSDKPrefs";
    public String tokenKey = "client_token";
    public int version;

    public VersionedTokenTask(int version) {
        this.version = version;
    }

    @Override
    public void execute() {
        if (isVersionSupported()) {
            migrateToken();
        }
    }

    /**
     * Checks if migration task is viable
     * @return true if migration can be done
     */
    public boolean isVersionSupported() {
        return this.version <= 129;
    }

    public final void migrateToken() {
        StateStore sessionStore = SessionStoreProvider.getSessionStore();
        SharedPreferences mPrefs = AppSdk.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Gson gson = DefaultApiConfig.getInstance().getGson();

        // Malformed JSON makes Gson throw here, outside the try below, so setState is not reached.
        AuthToken token = gson.fromJson(Base64Util.decode(mPrefs.getString(tokenKey, null)), AuthToken.class);
        if (token != null) {
            try {
                String sub = token.extraData;
                // If getClientType() or getProvider() is null, getValue throws; any exception
                // while rebuilding is caught and stored as a null token, never a half-built one.
                token = AuthToken.create(token.getToken(), token.getTimestamp(), token.getClientType().getValue(), token.getProvider().getValue(), sub);
            } catch (Exception ignored) {
                token = null;
            }
        }
        sessionStore.setState(token);
    }
}
