/*
 * Declares the account operations that AccountServiceImpl runs after a session check. Some methods
 * take loose values that the implementation wraps into request objects, and others take ready-made
 * payloads that are passed straight through.
 */
package app.account;

import app.account.model.AccountRequest;
import app.account.model.CustomerInfo;
import app.account.model.IdentityPayload;
import app.account.model.RegistrationPayload;
import app.account.model.device.DeviceToken;
import app.account.model.payload.ConsentsRequest;
import app.account.model.payload.UserDataUpdate;
import app.account.model.settings.SettingsRequest;
import app.account.model.settings.SubscriptionRequest;

import io.reactivex.Single;

import okhttp3.ResponseBody;

/**
 * Account endpoints. Every method is typed with ResponseBody except fetchCustomer, which yields
 * CustomerInfo. Arguments are matched by position.
 */
public interface AccountService {

    Single<ResponseBody> changeEmail(String uuid, String email, String deviceInfo);

    /**
     * Only the password is sent, with no uuid or device values.
     */
    Single<ResponseBody> deleteAccount(String password);

    Single<ResponseBody> changeNickname(String nickname, String id, String deviceInfo);

    /**
     * logoutOthers is a boxed Boolean and is forwarded as is into the ChangePasswordRequest
     * constructor, so a null reaches that constructor unchanged.
     */
    Single<ResponseBody> changePassword(String currentPassword, String newPassword, String deviceInfo, Boolean logoutOthers);

    /**
     * Takes the same three arguments in the same order as deleteSocialAccount, but the request
     * goes to the delete/email endpoint.
     */
    Single<ResponseBody> deleteEmailAccount(String email, String uuid, String deviceId);

    Single<ResponseBody> updateAccount(String profileId);

    /**
     * The order is language, uuid, country, deviceInfo, so uuid sits between the two locale
     * values. UpdateLocaleRequest is built in that same order.
     */
    Single<ResponseBody> updateLocale(String language, String uuid, String country, String deviceInfo);

    Single<CustomerInfo> fetchCustomer();

    /**
     * Unlike logoutOthers, consent is a primitive boolean, so callers cannot pass null.
     */
    Single<ResponseBody> setMarketingConsent(String id, boolean consent);

    Single<ResponseBody> updateData(String email, String deviceInfo);

    Single<ResponseBody> updateConsents(ConsentsRequest request);

    Single<ResponseBody> updateSubscriptions(SubscriptionRequest request);

    Single<ResponseBody> updateProfile(UserDataUpdate request);

    Single<ResponseBody> deleteAccountWithIdentity(IdentityPayload request);

    Single<ResponseBody> updateAccountData(AccountRequest request);

    Single<ResponseBody> register(RegistrationPayload request);

    /**
     * The client uuid travels as its own argument, separate from the DeviceToken body.
     */
    Single<ResponseBody> registerPushToken(String uuid, DeviceToken deviceToken);

    Single<ResponseBody> updateSettings(SettingsRequest request);

    /**
     * The implementation puts these three values into DeleteSocialAccountRequest in this same order.
     */
    Single<ResponseBody> deleteSocialAccount(String email, String uuid, String deviceId);
}
