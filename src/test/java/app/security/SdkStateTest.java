/*
 * Checks the upgrade path. Preferences left by an older SDK version, holding a Base64-encoded JSON
 * token, are written before the SDK starts, and the start must turn them into the current session
 * token and version record. The test also checks that the security layer gets a key from the
 * in-memory key store and round-trips text through its cipher.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.Security;

import app.account.SessionStoreProvider;
import app.identity.AuthToken;
import app.sdk.SdkTestSupport;
import app.sdk.state.VersionPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkStateTest {

    @Before
    public void keyStore() {
        // The provider is added before the SDK starts and removed with its keys afterwards,
        // because both the Security provider list and the key map outlive the test.
        Security.addProvider(new FakeAndroidKeyStore());
    }

    @After
    public void stop() {
        Security.removeProvider("AndroidKeyStore");
        FakeAndroidKeyStore.keys.clear();
        SdkTestSupport.stop();
    }

    @Test
    public void anUpgradeMigratesTheStoredTokenAndALocalKeystoreKeyIsMade() throws Exception {
        String legacy = "{\"token\":\"old.e30.sig\",\"timestamp\":4102444800,\"clientType\":\"client\",\"provider\":\"IXLERA\",\"extraData\":\"c-1\"}";
        // commit() writes synchronously, so the older values are stored before start() reads them.
        SdkTestSupport.app().getSharedPreferences("IxleraSDKPrefs", Context.MODE_PRIVATE).edit()
                .putInt("version_app_code", 120).putString("version_current_sdk", "4.5.0")
                .putString("client_token", Base64.encodeToString(legacy.getBytes(), Base64.DEFAULT)).commit();

        SdkTestSupport.start();

        AuthToken migrated = SessionStoreProvider.getSessionStore().getCurrentState();
        assertEquals("old.e30.sig", migrated.getToken());
        assertEquals(4102444800L, migrated.getTimestamp());
        assertEquals(AuthToken.ClientType.CLIENT, migrated.getClientType());
        assertEquals(134, VersionPrefs.getInstance().getAppVersionCode());
        // The stored 4.5.0 becomes the last SDK version, and the current one is recorded anew.
        assertEquals("4.5.0", VersionPrefs.getInstance().getLastSdkVersion());
        assertEquals("4.6.2", VersionPrefs.getInstance().getCurrentSdkVersion());

        SecurityProvider security = SecurityProvider.getInstance();
        assertTrue(security instanceof MarshmallowSecurity);
        assertTrue(security.isKeyAvailable());
        String sealed = security.getTextCipher().encrypt("secret");
        assertNotEquals("secret", sealed);
        assertEquals("secret", security.getTextCipher().decrypt(sealed));
    }
}
