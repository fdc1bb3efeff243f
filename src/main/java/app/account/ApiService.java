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
 * CustomerInfo. Arguments are matched by position, and the implementation's parameter names differ
 * from the names here.
 */
public interface ApiService {

    Single<ResponseBody> changeEmail(String email, String password, String passwordVerify);

    Single<ResponseBody> deleteAccount(String password);

    Single<ResponseBody> changeNickname(String oldPassword, String newPassword, String newPasswordVerify);

    Single<ResponseBody> changePassword(String email, String token, String firstName, Boolean marketingConsents);

    Single<ResponseBody> deleteEmailAccount(String email, String token, String newPasswordVerify);

    Single<ResponseBody> updateAccount(String token);

    Single<ResponseBody> updateLocale(String firstName, String lastName, String email, String token);

    Single<CustomerInfo> fetchCustomer();

    Single<ResponseBody> setMarketingConsent(String token, boolean remember);

    Single<ResponseBody> updateData(String email, String token);

    Single<ResponseBody> updateConsents(ConsentsRequest request);

    Single<ResponseBody> updateSubscriptions(SubscriptionRequest request);

    Single<ResponseBody> updateProfile(UserDataUpdate request);

    Single<ResponseBody> deleteAccountWithIdentity(IdentityPayload request);

    Single<ResponseBody> updateAccountData(AccountRequest request);

    Single<ResponseBody> register(RegistrationPayload request);

    /**
     * The auth token travels as its own argument, separate from the DeviceToken body.
     */
    Single<ResponseBody> registerPushToken(String authToken, DeviceToken deviceToken);

    Single<ResponseBody> updateSettings(SettingsRequest request);

    /**
     * The implementation puts these three values into DeleteSocialAccountRequest in this same order.
     */
    Single<ResponseBody> deleteSocialAccount(String deviceId, String token, String environment);
}
