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

import i.b.i_2;

import m.f0;

/**
 * Account endpoints. Every method is typed with f0 except fetchConfig, which yields CustomerInfo.
 * Arguments are matched by position, and the implementation's parameter names differ from the
 * names here.
 */
public interface ApiService {

    i_2<f0> verifyCredentials(String email, String password, String passwordVerify);

    i_2<f0> deleteAccount(String password);

    i_2<f0> updateAccount(String oldPassword, String newPassword, String newPasswordVerify);

    i_2<f0> saveSettings(String email, String token, String firstName, Boolean marketingConsents);

    i_2<f0> createOrder(String email, String token, String newPasswordVerify);

    i_2<f0> fetchOrder(String token);

    i_2<f0> submitReport(String firstName, String lastName, String email, String token);

    i_2<CustomerInfo> fetchConfig();

    i_2<f0> setRemember(String token, boolean remember);

    i_2<f0> updatePhone(String email, String token);

    i_2<f0> sendQuery(SocialCredentials request);

    i_2<f0> sendBatch(SubscriptionRequest request);

    i_2<f0> sendPayment(UserDataUpdate request);

    i_2<f0> submitForm(IdentityPayload request);

    i_2<f0> applyCoupon(AccountRequest request);

    i_2<f0> requestRefund(RegistrationPayload request);

    /**
     * The auth token travels as its own argument, separate from the DeviceToken body.
     */
    i_2<f0> startSession(String authToken, DeviceToken deviceToken);

    i_2<f0> syncData(SettingsRequest request);

    /**
     * The implementation puts these three values into BindDeviceRequest in this same order.
     */
    i_2<f0> bindDevice(String deviceId, String token, String environment);
}
