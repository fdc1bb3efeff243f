package app.task;

import android.content.Context;
import android.content.SharedPreferences;

import app.account.SessionStoreProvider;
import app.identity.AuthToken;
import app.sdk.AppSdk;
import app.sdk.config.DefaultApiConfig;
import app.sdk.state.StateStore;
import app.util.Base64Util;

import org.json.JSONObject;

 public class JsonTokenMigrationTask extends Task {

    public String prefsName = "IxleraSDKPrefs";
    public String tokenKey = "client_token";
    public int version;

    public JsonTokenMigrationTask(int version) {
        this.version = version;
    }

    @Override
    public void execute() {
        if (isVersionInRange()) {
            migrateJsonToken();
        }
    }

    public boolean isVersionInRange() {
        // Inclusive at both ends: 79 and 86 run, 78 and 87 do not.
        return this.version >= 79 && this.version <= 86;
    }

    public final void migrateJsonToken() {
        StateStore sessionStore = SessionStoreProvider.getSessionStore();
        SharedPreferences mPrefs = AppSdk.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        DefaultApiConfig.getInstance().getGson();

        AuthToken token = null;
        String tokenSrc = Base64Util.decode(mPrefs.getString(tokenKey, null));

        String provider = null;
        String secret = null;
        long timestamp = 0;
        String clientType = null;
        String tokenValue = null;

        try {
            JSONObject tokenObject = new JSONObject(tokenSrc);

            provider = tokenObject.get("e").toString();
            secret = tokenObject.get("a").toString();
            tokenValue = tokenObject.get("b").toString();
            timestamp = Long.parseLong(tokenObject.get("c").toString());
            clientType = tokenObject.get("d").toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // A partial read fails this test: for example, if key c is missing, timestamp stays 0 and
        // token stays null even though the three fields read before it were set.
        if (secret != null && provider != null && timestamp != 0 && clientType != null && tokenValue != null) {
            token = AuthToken.create(tokenValue, timestamp, clientType, provider, null);
        }

        // The state is set even when token is null, so a failed parse replaces whatever was
        // stored.
        sessionStore.setState(token);
    }
}
