/*
 * Static API over one AccountManager. Most methods forward their arguments unchanged and return
 * the manager's AuthCall or ValueAuthCall. Others add the device id from DeviceInfo, or the
 * current session id, before forwarding. recognizeAnonymous and requireLoginFor act only while
 * nobody is signed in. createDeviceRequest builds the push-registration payload from device data
 * and, when notification encryption is on, a public key.
 */
package app.account;

import android.annotation.SuppressLint;
import android.graphics.Point;

import app.account.model.AccountRequest;
import app.account.model.CustomerInfo;
import app.account.model.SignInResult;
import app.account.model.SignInType;
import app.account.model.auth.AccountListener;
import app.account.model.device.DeviceToken;
import app.account.model.payload.ConsentOptions;
import app.account.model.payload.ExtraOptions;
import app.account.model.payload.ConsentsRequest;
import app.account.model.payload.UserDataUpdate;
import app.account.model.settings.SettingsRequest;
import app.account.model.settings.SubscriptionRequest;
import app.auth.flow.AuthCall;
import app.auth.flow.ValueAuthCall;
import app.callbacks.DoneCallback;
import app.identity.AuthToken;
import app.model.types.SignOutReason;
import app.sdk.device.DeviceInfo;
import app.sdk.AppSdk;
import app.security.EncryptionProvider;

import java.util.HashMap;

/**
 * Static entry points that forward to one shared AccountManager held in accountManager. Every
 * method except getDeviceId and createDeviceRequest reads accountManager, so init must run first or
 * the call throws NullPointerException.
 */
public abstract class SessionFacade {

    /**
     * Null until init assigns it. No method here sets it back, so init cannot be repeated.
     */
    public static AccountManager accountManager;

    public static boolean isSignedIn() {
        return accountManager.isSignedIn();
    }

    /**
     * When someone is already signed in, nothing happens, and the caller gets no sign that the
     * identify call was skipped.
     */
    public static void recognizeAnonymous(String email, String customIdentify, HashMap<String, Object> data) {
        if (!isSignedIn()) {
            accountManager.identify(email, customIdentify, data);
        }
    }

    /**
     * Returns the manager's AuthCall as is, with no arguments added.
     */
    public static AuthCall refreshToken() {
        return accountManager.refreshToken();
    }

    public static boolean requireLogin() {
        return requireLoginFor(null);
    }

    public static boolean requireLoginFor(String identity) {

        // Returns true when nobody is signed in, and only then passes identity to changeIdentity.
        // requireLogin passes null here. When someone is already signed in it returns false and
        // makes no call.
        boolean shouldAuthenticate = !isSignedIn();
        if (shouldAuthenticate) {
            accountManager.changeIdentity(identity);
        }
        return shouldAuthenticate;
    }

    public static AuthCall saveUserProfile(UserDataUpdate request) {
        return accountManager.saveUserProfile(request);
    }

    /**
     * The DeviceToken is built before the manager is called. Encryption keys may therefore be
     * initialised as a side effect even if registration later fails.
     */
    public static AuthCall registerPushToken(String pushToken, boolean isSilentPush) {
        return accountManager.registerDeviceToken(createDeviceRequest(pushToken, isSilentPush));
    }

    public static AuthCall changeEmail(String email) {
        return accountManager.changeEmail(email);
    }

    /**
     * Adds the current session id and the device id after login and password. Both are read at
     * call time.
     */
    public static AuthCall signUp(String login, String password, String phone, String locale) {
        return accountManager.registerUser(login, password, getSessionId(), getDeviceId(), phone, locale);
    }

    public static AuthCall updateSubscriptions(SubscriptionRequest request) {
        return accountManager.updateSubscriptions(request);
    }

    public static AuthCall updateUserData(String email) {
        return accountManager.updateUserData(email);
    }

    public static void registerListener(AccountListener listener) {
        accountManager.setAccountListener(listener);
    }

    /**
     * Adds the device id as the third argument.
     */
    public static AuthCall registerWithIxlera(String email, String password) {
        return accountManager.registerWithIxlera(email, password, getDeviceId());
    }

    /**
     * Adds the device id. The returned ValueAuthCall carries a SignInResult.
     */
    public static ValueAuthCall<SignInResult> signIn(String email, String password) {
        return accountManager.signIn(email, password, getDeviceId());
    }

    public static void signOut() {
        // Dispatches a session event with USER_SIGN_OUT. clearSession and destroySession take
        // other routes: signOut with a client uuid, or signOutWithReason with SESSION_DESTROYED.
        accountManager.dispatchSessionEvent(SignOutReason.USER_SIGN_OUT);
    }

    public static AuthCall updateAccountData(AccountRequest request) {
        return accountManager.updateAccountData(request);
    }

    /**
     * Suppresses the Android lint warning about reading hardware identifiers, since the device id
     * goes into the token. This method does not use accountManager.
     */
    @SuppressLint("HardwareIds")
    public static DeviceToken createDeviceRequest(String pushToken, boolean isSilentPush) {
        // Read once and used twice, so key initialisation and inclusion of the public key agree
        // within this call even if the setting changes.
        boolean encryptionEnabled = AppSdk.settings.notifications.isEncryptionEnabled();
        if (encryptionEnabled) {
            // Runs before getPublicKey is evaluated in the constructor arguments below.
            EncryptionProvider.getInstance().initKeys();
        }
        Point screenSize = DeviceInfo.getScreenSize();
        // Argument order: device id, push token, brand, model, OS version, SDK version, a null
        // slot, screen width, screen height, silent flag, and the public key (null when encryption
        // is off). For example, a 1080x1920 screen passes 1080 then 1920.
        return new DeviceToken(DeviceInfo.getDeviceId(), pushToken,
                DeviceInfo.appInfo.brand,
                DeviceInfo.appInfo.model,
                DeviceInfo.appInfo.osVersion,
                DeviceInfo.appInfo.sdkVersion, null,
                screenSize.x,
                screenSize.y,
                isSilentPush,
                encryptionEnabled ? EncryptionProvider.getInstance().getPublicKey() : null);
    }

    /**
     * Needs no accountManager, so it works before init.
     */
    public static String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }

    public static String resolveId(String input) {
        // A null input falls back to the current session id. Any non-null value passes through
        // unchanged, so this needs accountManager only when input is null.
        return input == null ? getSessionId() : input;
    }

    /**
     * Wraps the raw value in a ConsentsRequest before forwarding.
     */
    public static AuthCall updateConsents(String value) {
        return accountManager.updateConsents(new ConsentsRequest(value));
    }

    /**
     * Inserts the device id between signInType and consents. The other arguments keep their order.
     */
    public static AuthCall registerWithIdentityProvider(String identityProviderToken, SignInType signInType, ConsentOptions consents, ExtraOptions extraOptions, String customId) {
        return accountManager.registerWithIdentityProvider(identityProviderToken, signInType, getDeviceId(), consents, extraOptions, customId);
    }

    /**
     * The deprecated token methods call DeviceInfo.getDeviceId() directly, which returns the same
     * value as getDeviceId.
     */
    @Deprecated
    public static AuthCall registerWithFacebook(String facebookToken, ConsentOptions consents, ExtraOptions extraOptions, String customIdentify) {
        return accountManager.registerWithFacebook(facebookToken, DeviceInfo.getDeviceId(), consents, extraOptions, customIdentify);
    }

    @Deprecated
    public static AuthCall loginWithFacebook(String facebookToken, String customIdentify) {
        return accountManager.loginWithFacebook(facebookToken, DeviceInfo.getDeviceId(), customIdentify);
    }

    @Deprecated
    public static AuthCall registerWithAccessToken(String accessToken, ConsentOptions consents, ExtraOptions extraOptions, String customIdentify) {
        return accountManager.registerWithAccessToken(accessToken, DeviceInfo.getDeviceId(), consents, extraOptions, customIdentify);
    }

    @Deprecated
    public static AuthCall loginWithAccessToken(String accessToken, String customId) {
        return accountManager.loginWithAccessToken(accessToken, DeviceInfo.getDeviceId(), customId);
    }

    /**
     * Same argument order as registerWithIdentityProvider, but it returns a ValueAuthCall with a
     * SignInResult.
     */
    public static ValueAuthCall<SignInResult> signInWithIdentityProvider(String identityProviderToken, SignInType signInType, ConsentOptions consents, ExtraOptions extraOptions, String customId) {
        return accountManager.signInWithIdentityProvider(identityProviderToken, signInType, getDeviceId(), consents, extraOptions, customId);
    }

    /**
     * Forwards uuid to the manager's signOut. No SignOutReason is passed, unlike signOut and
     * destroySession.
     */
    public static void clearSession(String uuid) {
        accountManager.signOut(uuid);
    }

    public static AuthCall changeNickname(String nickname, String id) {
        return accountManager.changeNickname(nickname, id);
    }

    public static AuthCall updateAccount(String profileId) {
        return accountManager.updateAccount(profileId);
    }

    public static AuthCall updateLocale(String language, String country) {
        return accountManager.updateLocale(language, country);
    }

    public static AuthCall setMarketingConsent(String id, boolean consent) {
        return accountManager.setMarketingConsent(id, consent);
    }

    public static AuthCall updateSettings(SettingsRequest settings) {
        return accountManager.updateSettings(settings);
    }

    /**
     * logoutOthers is a boxed Boolean, so null is forwarded unchanged.
     */
    public static AuthCall changePassword(String currentPassword, String newPassword, Boolean logoutOthers) {
        return accountManager.changePassword(currentPassword, newPassword, logoutOthers);
    }

    @Deprecated
    public static AuthCall deleteAccount(String password) {
        return accountManager.deleteAccount(password);
    }

    /**
     * Forwards all three values unchanged. Unlike the deprecated delete methods, it adds no device
     * id or session fallback.
     */
    public static AuthCall deleteAccountWithIdentity(String email, SignInType signInType, String identity) {
        return accountManager.deleteAccountWithIdentity(email, signInType, identity);
    }

    @Deprecated
    public static AuthCall deleteEmailAccount(String email, String uuid) {
        // A null uuid is replaced with the current session id through resolveId.
        return accountManager.deleteEmailAccount(email, resolveId(uuid), getDeviceId());
    }

    @Deprecated
    public static AuthCall deleteSocialAccount(String email, String uuid) {
        // A null uuid is replaced with the current session id through resolveId before it
        // reaches deleteSocialAccount.
        return accountManager.deleteSocialAccount(email, resolveId(uuid), getDeviceId());
    }

    /**
     * Uses signOutWithReason with SESSION_DESTROYED rather than a session event.
     */
    public static void destroySession() {
        accountManager.signOutWithReason(SignOutReason.SESSION_DESTROYED);
    }

    public static ValueAuthCall<CustomerInfo> fetchAccountInfo() {
        return accountManager.fetchAccountInfo();
    }

    public static ValueAuthCall<AuthToken> getToken() {
        return accountManager.getToken();
    }

    /**
     * Needed by signUp and by resolveId when its input is null, so those paths also fail before
     * init.
     */
    public static String getSessionId() {
        return accountManager.getSessionId();
    }

    /**
     * onClose goes only to the AccountManager constructor.
     */
    public static void init(DoneCallback onClose) {
        // A second call throws ExceptionInInitializerError. That is an Error, not an Exception, so
        // a catch (Exception) block will not stop it.
        if (accountManager != null) throw new ExceptionInInitializerError("Init method can be called only once");
        accountManager = new AccountManager(onClose);
    }
}
