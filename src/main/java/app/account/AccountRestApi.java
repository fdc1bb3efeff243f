/*
 * Retrofit interface that maps each account operation to a path under v4/client, with each method
 * returning a Single for one HTTP call. Every endpoint except fetchCustomer is a POST whose
 * argument is serialized as the request body by the configured converter. Those POST endpoints
 * yield the raw ResponseBody.
 */
package app.account;

import app.account.model.AccountRequest;
import app.account.model.DeleteSocialAccountRequest;
import app.account.model.DeleteEmailAccountRequest;
import app.account.model.CustomerInfo;
import app.account.model.IdentityPayload;
import app.account.model.RegistrationPayload;
import app.account.model.ChangePasswordRequest;
import app.account.model.MarketingConsentRequest;
import app.account.model.UpdateLocaleRequest;
import app.account.model.ChangeNicknameRequest;
import app.account.model.UpdateDataRequest;
import app.account.model.ChangeEmailRequest;
import app.account.model.device.DeviceToken;
import app.account.model.payload.DeleteAccountRequest;
import app.account.model.payload.UpdateAccountRequest;
import app.account.model.payload.ConsentsRequest;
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

    /**
     * Here and in every other ResponseBody method, the OkHttp body comes back undecoded. The
     * subscriber owns it and must close it after reading, as OkHttp requires.
     */
    @POST("v4/client/email")
    Single<ResponseBody> changeEmail(@Body ChangeEmailRequest request);

    /**
     * Four deletion endpoints share this prefix: this one, delete/email, delete/identity and
     * delete/social, each with its own request type.
     */
    @POST("v4/client/delete")
    Single<ResponseBody> deleteAccount(@Body DeleteAccountRequest request);

    @POST("v4/client/nickname")
    Single<ResponseBody> changeNickname(@Body ChangeNicknameRequest request);

    @POST("v4/client/password")
    Single<ResponseBody> changePassword(@Body ChangePasswordRequest request);

    @POST("v4/client/delete/email")
    Single<ResponseBody> deleteEmailAccount(@Body DeleteEmailAccountRequest request);

    @POST("v4/client/account")
    Single<ResponseBody> updateAccount(@Body UpdateAccountRequest request);

    @POST("v4/client/locale")
    Single<ResponseBody> updateLocale(@Body UpdateLocaleRequest request);

    /**
     * The only GET: it sends no body, and the converter decodes the reply into CustomerInfo.
     */
    @GET("v4/client/customer")
    Single<CustomerInfo> fetchCustomer();

    @POST("v4/client/marketing-consent")
    Single<ResponseBody> setMarketingConsent(@Body MarketingConsentRequest request);

    @POST("v4/client/data")
    Single<ResponseBody> updateData(@Body UpdateDataRequest request);

    @POST("v4/client/consents")
    Single<ResponseBody> updateConsents(@Body ConsentsRequest request);

    @POST("v4/client/subscriptions")
    Single<ResponseBody> updateSubscriptions(@Body SubscriptionRequest request);

    /**
     * UserDataUpdate is posted to the profile path, which is separate from updateData's data path
     * and updateAccountData's account-data path.
     */
    @POST("v4/client/profile")
    Single<ResponseBody> updateProfile(@Body UserDataUpdate request);

    @POST("v4/client/delete/identity")
    Single<ResponseBody> deleteAccountWithIdentity(@Body IdentityPayload request);

    @POST("v4/client/account-data")
    Single<ResponseBody> updateAccountData(@Body AccountRequest request);

    /**
     * Sends the RegistrationPayload as given. AccountServiceImpl still waits on checkSession
     * before calling it.
     */
    @POST("v4/client/register")
    Single<ResponseBody> register(@Body RegistrationPayload request);

    /**
     * Retrofit substitutes the uuid argument into the {uuid} path segment and URL-encodes it,
     * because encoded is not set. The DeviceToken goes in the body.
     */
    @POST("v4/client/{uuid}/push-token")
    Single<ResponseBody> registerPushToken(@Path("uuid") String uuid, @Body DeviceToken request);

    @POST("v4/client/settings")
    Single<ResponseBody> updateSettings(@Body SettingsRequest request);

    @POST("v4/client/delete/social")
    Single<ResponseBody> deleteSocialAccount(@Body DeleteSocialAccountRequest request);
}
