package app.account;

import app.account.model.AccountRequest;
import app.account.model.BindDeviceRequest;
import app.account.model.CreateOrderRequest;
import app.account.model.CustomerInfo;
import app.account.model.IdentityPayload;
import app.account.model.RegistrationPayload;
import app.account.model.SaveSettingsRequest;
import app.account.model.SetRememberRequest;
import app.account.model.SubmitReportRequest;
import app.account.model.UpdateAccountRequest;
import app.account.model.UpdatePhoneRequest;
import app.account.model.VerifyCredentialsRequest;
import app.account.model.device.DeviceToken;
import app.account.model.payload.DeleteAccountRequest;
import app.account.model.payload.FetchOrderRequest;
import app.account.model.payload.SocialCredentials;
import app.account.model.payload.UserDataUpdate;
import app.account.model.settings.SettingsRequest;
import app.account.model.settings.SubscriptionRequest;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The signed-in client's account endpoints; the bearer token names the account.
 */
public interface AccountRestApi {

    @POST("v4/client/email")
    Single<ResponseBody> verifyCredentials(@Body VerifyCredentialsRequest request);

    @POST("v4/client/delete")
    Single<ResponseBody> deleteAccount(@Body DeleteAccountRequest request);

    @POST("v4/client/nickname")
    Single<ResponseBody> updateAccount(@Body UpdateAccountRequest request);

    @POST("v4/client/password")
    Single<ResponseBody> saveSettings(@Body SaveSettingsRequest request);

    @POST("v4/client/delete/email")
    Single<ResponseBody> createOrder(@Body CreateOrderRequest request);

    @POST("v4/client/account")
    Single<ResponseBody> fetchOrder(@Body FetchOrderRequest request);

    @POST("v4/client/locale")
    Single<ResponseBody> submitReport(@Body SubmitReportRequest request);

    @GET("v4/client/customer")
    Single<CustomerInfo> fetchConfig();

    @POST("v4/client/marketing-consent")
    Single<ResponseBody> setRemember(@Body SetRememberRequest request);

    @POST("v4/client/data")
    Single<ResponseBody> updatePhone(@Body UpdatePhoneRequest request);

    @POST("v4/client/consents")
    Single<ResponseBody> sendQuery(@Body SocialCredentials request);

    @POST("v4/client/subscriptions")
    Single<ResponseBody> sendBatch(@Body SubscriptionRequest request);

    @POST("v4/client/profile")
    Single<ResponseBody> sendPayment(@Body UserDataUpdate request);

    @POST("v4/client/delete/identity")
    Single<ResponseBody> submitForm(@Body IdentityPayload request);

    @POST("v4/client/account-data")
    Single<ResponseBody> applyCoupon(@Body AccountRequest request);

    @POST("v4/client/register")
    Single<ResponseBody> requestRefund(@Body RegistrationPayload request);

    @POST("v4/client/{uuid}/push-token")
    Single<ResponseBody> startSession(@Path("uuid") String uuid, @Body DeviceToken request);

    @POST("v4/client/settings")
    Single<ResponseBody> syncData(@Body SettingsRequest request);

    @POST("v4/client/delete/social")
    Single<ResponseBody> bindDevice(@Body BindDeviceRequest request);
}
