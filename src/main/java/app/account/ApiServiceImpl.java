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
import app.account.session.RequestEvent;
import app.sdk.config.DefaultApiConfig;
import app.sdk.state.StateStore;

import i.b.i_2;
import i.b.j_2;
import i.b.r.f_2;

import m.f0;

/**
 * Every call first waits on scope.getEvents() and only then calls api. The request object is built
 * inside apply, so nothing is sent before the event arrives. The event value itself is never read.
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
    public i_2<f0> verifyCredentials(final String username, final String password, final String captcha) {
        return scope.getEvents()
                .j(new f_2<RequestEvent, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(RequestEvent requestHeader) {
                        return api.verifyCredentials(new VerifyCredentialsRequest(username, password, captcha));
                    }
                });
    }

    @Override
    public i_2<f0> deleteAccount(final String oldPassword) {
        return scope.getEvents()
                .j(new f_2<RequestEvent, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(RequestEvent requestHeader) {
                        return api.deleteAccount(new DeleteAccountRequest(oldPassword));
                    }
                });
    }

    @Override
    public i_2<f0> updateAccount(final String password, final String oldPassword, final String newPassword) {
        return scope.getEvents()
                .j(new f_2<RequestEvent, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(RequestEvent requestHeader) {
                        return api.updateAccount(new UpdateAccountRequest(password, oldPassword, newPassword));
                    }
                });
    }

    @Override
    public i_2<f0> saveSettings(final String firstName, final String lastName, final String email, final Boolean marketingConsents) {
        return scope.getEvents()
                .j(new f_2<RequestEvent, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(RequestEvent requestHeader) {
                        return api.saveSettings(new SaveSettingsRequest(firstName, lastName, email, marketingConsents));
                    }
                });
    }

    @Override
    public i_2<f0> createOrder(final String oldPassword, final String newPassword, final String newPasswordVerify) {
        return scope.getEvents()
                .j(new f_2<RequestEvent, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(RequestEvent requestHeader) {
                        return api.createOrder(new CreateOrderRequest(oldPassword, newPassword, newPasswordVerify));
                    }
                });
    }

    @Override
    public i_2<f0> fetchOrder(final String token) {
        // This method and sendQuery, sendBatch, sendPayment, startSession and syncData type the
        // event as StateStore rather than RequestEvent. The value is unused either way.
        return scope.getEvents()
                .j(new f_2<StateStore, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(StateStore sessionStore) {
                        return api.fetchOrder(new FetchOrderRequest(token));
                    }
                });
    }

    @Override
    public i_2<f0> submitReport(final String id, final String password, final String oldPassword, final String newPassword) {
        return scope.getEvents()
                .j(new f_2<RequestEvent, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(RequestEvent requestHeader) {
                        return api.submitReport(new SubmitReportRequest(id, password, oldPassword, newPassword));
                    }
                });
    }

    @Override
    public i_2<CustomerInfo> fetchConfig() {
        return scope.getEvents()
                .j(new f_2<RequestEvent, j_2<CustomerInfo>>() {
                    @Override
                    public j_2<CustomerInfo> apply(RequestEvent requestHeader) {
                        return api.fetchConfig();
                    }
                });
    }

    @Override
    public i_2<f0> setRemember(final String newPasswordVerify, final boolean token) {
        return scope.getEvents()
                .j(new f_2<RequestEvent, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(RequestEvent requestHeader) {
                        return api.setRemember(new SetRememberRequest(newPasswordVerify, token));
                    }
                });
    }

    @Override
    public i_2<f0> updatePhone(final String email, final String oldPassword) {
        return scope.getEvents()
                .j(new f_2<RequestEvent, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(RequestEvent requestHeader) {
                        return api.updatePhone(new UpdatePhoneRequest(email, oldPassword));
                    }
                });
    }

    /**
     * Payload requests are passed to api unchanged, with no wrapping object.
     */
    @Override
    public i_2<f0> sendQuery(final SocialCredentials request) {
        return scope.getEvents()
                .j(new f_2<StateStore, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(StateStore sessionStore) {
                        return api.sendQuery(request);
                    }
                });
    }

    @Override
    public i_2<f0> sendBatch(final SubscriptionRequest request) {
        return scope.getEvents()
                .j(new f_2<StateStore, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(StateStore sessionStore) {
                        return api.sendBatch(request);
                    }
                });
    }

    @Override
    public i_2<f0> sendPayment(final UserDataUpdate request) {
        return scope.getEvents()
                .j(new f_2<StateStore, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(StateStore sessionStore) {
                        return api.sendPayment(request);
                    }
                });
    }

    @Override
    public i_2<f0> submitForm(final IdentityPayload request) {
        return scope.getEvents()
                .j(new f_2<RequestEvent, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(RequestEvent requestHeader) {
                        return api.submitForm(request);
                    }
                });
    }

    @Override
    public i_2<f0> applyCoupon(final AccountRequest request) {
        return scope.getEvents()
                .j(new f_2<RequestEvent, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(RequestEvent requestHeader) {
                        return api.applyCoupon(request);
                    }
                });
    }

    @Override
    public i_2<f0> requestRefund(final RegistrationPayload request) {
        return scope.getEvents()
                .j(new f_2<RequestEvent, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(RequestEvent requestHeader) {
                        return api.requestRefund(request);
                    }
                });
    }

    @Override
    public i_2<f0> startSession(final String custom, final DeviceToken request) {
        return scope.getEvents()
                .j(new f_2<StateStore, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(StateStore sessionStore) {
                        return api.startSession(custom, request);
                    }
                });
    }

    @Override
    public i_2<f0> syncData(final SettingsRequest request) {
        return scope.getEvents()
                .j(new f_2<StateStore, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(StateStore sessionStore) {
                        return api.syncData(request);
                    }
                });
    }

    @Override
    public i_2<f0> bindDevice(final String deviceToken, final String deviceId, final String pushToken) {
        return scope.getEvents()
                .j(new f_2<RequestEvent, j_2<f0>>() {
                    @Override
                    public j_2<f0> apply(RequestEvent requestHeader) {
                        return api.bindDevice(new BindDeviceRequest(deviceToken, deviceId, pushToken));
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
