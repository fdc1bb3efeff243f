package app.account;

import app.account.model.AccountRequest;
import app.account.model.CustomerInfo;
import app.account.model.IdentityPayload;
import app.account.model.RegistrationPayload;
import app.account.model.device.DeviceToken;
import app.account.model.payload.SocialCredentials;
import app.account.model.payload.UserDataUpdate;
import app.account.model.settings.SettingsRequest;
import app.account.model.settings.SubscriptionRequest;

import io.reactivex.Single;

import okhttp3.ResponseBody;

/**
 * Account endpoints. Every method is typed with ResponseBody except fetchConfig, which yields
 * CustomerInfo. Arguments are matched by position, and the implementation's parameter names differ
 * from the names here.
 */
public interface ApiService {

    Single<ResponseBody> verifyCredentials(String email, String password, String passwordVerify);

    Single<ResponseBody> deleteAccount(String password);

    Single<ResponseBody> updateAccount(String oldPassword, String newPassword, String newPasswordVerify);

    Single<ResponseBody> saveSettings(String email, String token, String firstName, Boolean marketingConsents);

    Single<ResponseBody> createOrder(String email, String token, String newPasswordVerify);

    Single<ResponseBody> fetchOrder(String token);

    Single<ResponseBody> submitReport(String firstName, String lastName, String email, String token);

    Single<CustomerInfo> fetchConfig();

    Single<ResponseBody> setRemember(String token, boolean remember);

    Single<ResponseBody> updatePhone(String email, String token);

    Single<ResponseBody> sendQuery(SocialCredentials request);

    Single<ResponseBody> sendBatch(SubscriptionRequest request);

    Single<ResponseBody> sendPayment(UserDataUpdate request);

    Single<ResponseBody> submitForm(IdentityPayload request);

    Single<ResponseBody> applyCoupon(AccountRequest request);

    Single<ResponseBody> requestRefund(RegistrationPayload request);

    /**
     * The auth token travels as its own argument, separate from the DeviceToken body.
     */
    Single<ResponseBody> startSession(String authToken, DeviceToken deviceToken);

    Single<ResponseBody> syncData(SettingsRequest request);

    /**
     * The implementation puts these three values into BindDeviceRequest in this same order.
     */
    Single<ResponseBody> bindDevice(String deviceId, String token, String environment);
}
