package app.account;

import api.service.ScopedServiceCall;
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
import app.account.session.SessionStore;
import app.sdk.config.DefaultApiConfig;
import app.sdk.state.StateStore;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

/**
 * Every call first waits on scope.checkSession() and only then calls service. The request object is built
 * inside apply, so nothing is sent before the session store arrives. The store value itself is never read.
 */
public class ApiServiceImpl extends ScopedServiceCall<AccountRestApi> implements ApiService {

    public static ApiService instance;

    /**
     * Binds this service to AccountRestApi through DefaultApiConfig.
     */
    public ApiServiceImpl() {
        super(DefaultApiConfig.getInstance(), AccountRestApi.class);
    }

    @Override
    public Single<ResponseBody> verifyCredentials(final String username, final String password, final String captcha) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        return service.verifyCredentials(new VerifyCredentialsRequest(username, password, captcha));
                    }
                });
    }

    @Override
    public Single<ResponseBody> deleteAccount(final String oldPassword) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        return service.deleteAccount(new DeleteAccountRequest(oldPassword));
                    }
                });
    }

    @Override
    public Single<ResponseBody> updateAccount(final String password, final String oldPassword, final String newPassword) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        return service.updateAccount(new UpdateAccountRequest(password, oldPassword, newPassword));
                    }
                });
    }

    @Override
    public Single<ResponseBody> saveSettings(final String firstName, final String lastName, final String email, final Boolean marketingConsents) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        return service.saveSettings(new SaveSettingsRequest(firstName, lastName, email, marketingConsents));
                    }
                });
    }

    @Override
    public Single<ResponseBody> createOrder(final String oldPassword, final String newPassword, final String newPasswordVerify) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        return service.createOrder(new CreateOrderRequest(oldPassword, newPassword, newPasswordVerify));
                    }
                });
    }

    @Override
    public Single<ResponseBody> fetchOrder(final String token) {
        // This method and sendQuery, sendBatch, sendPayment, startSession and syncData type the
        // store as StateStore rather than SessionStore. The value is unused either way.
        return scope.checkSession()
                .flatMap(new Function<StateStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(StateStore sessionStore) {
                        return service.fetchOrder(new FetchOrderRequest(token));
                    }
                });
    }

    @Override
    public Single<ResponseBody> submitReport(final String id, final String password, final String oldPassword, final String newPassword) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        return service.submitReport(new SubmitReportRequest(id, password, oldPassword, newPassword));
                    }
                });
    }

    @Override
    public Single<CustomerInfo> fetchConfig() {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<CustomerInfo>>() {
                    @Override
                    public SingleSource<CustomerInfo> apply(SessionStore sessionStore) {
                        return service.fetchConfig();
                    }
                });
    }

    @Override
    public Single<ResponseBody> setRemember(final String newPasswordVerify, final boolean token) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        return service.setRemember(new SetRememberRequest(newPasswordVerify, token));
                    }
                });
    }

    @Override
    public Single<ResponseBody> updatePhone(final String email, final String oldPassword) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        return service.updatePhone(new UpdatePhoneRequest(email, oldPassword));
                    }
                });
    }

    /**
     * Payload requests are passed to api unchanged, with no wrapping object.
     */
    @Override
    public Single<ResponseBody> sendQuery(final SocialCredentials request) {
        return scope.checkSession()
                .flatMap(new Function<StateStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(StateStore sessionStore) {
                        return service.sendQuery(request);
                    }
                });
    }

    @Override
    public Single<ResponseBody> sendBatch(final SubscriptionRequest request) {
        return scope.checkSession()
                .flatMap(new Function<StateStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(StateStore sessionStore) {
                        return service.sendBatch(request);
                    }
                });
    }

    @Override
    public Single<ResponseBody> sendPayment(final UserDataUpdate request) {
        return scope.checkSession()
                .flatMap(new Function<StateStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(StateStore sessionStore) {
                        return service.sendPayment(request);
                    }
                });
    }

    @Override
    public Single<ResponseBody> submitForm(final IdentityPayload request) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        return service.submitForm(request);
                    }
                });
    }

    @Override
    public Single<ResponseBody> applyCoupon(final AccountRequest request) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        return service.applyCoupon(request);
                    }
                });
    }

    @Override
    public Single<ResponseBody> requestRefund(final RegistrationPayload request) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        return service.requestRefund(request);
                    }
                });
    }

    @Override
    public Single<ResponseBody> startSession(final String custom, final DeviceToken request) {
        return scope.checkSession()
                .flatMap(new Function<StateStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(StateStore sessionStore) {
                        return service.startSession(custom, request);
                    }
                });
    }

    @Override
    public Single<ResponseBody> syncData(final SettingsRequest request) {
        return scope.checkSession()
                .flatMap(new Function<StateStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(StateStore sessionStore) {
                        return service.syncData(request);
                    }
                });
    }

    @Override
    public Single<ResponseBody> bindDevice(final String deviceToken, final String deviceId, final String pushToken) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        return service.bindDevice(new BindDeviceRequest(deviceToken, deviceId, pushToken));
                    }
                });
    }

    /**
     * Created lazily and kept in the static instance, so all callers share one service.
     */
    public static ApiService getInstance() {
        if (instance == null) {
            instance = new ApiServiceImpl();
        }
        return instance;
    }
}
