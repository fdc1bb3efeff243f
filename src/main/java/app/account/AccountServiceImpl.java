/*
 * Implements AccountService on top of AccountRestApi, gating every call behind scope.checkSession.
 * ScopedServiceCall supplies both scope and the service proxy. Each method flatMaps the session
 * check into one service call, either wrapping loose arguments into a request object or forwarding
 * a payload unchanged. getInstance keeps a single shared instance in a static field.
 */
package app.account;

import api.service.ScopedServiceCall;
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
public class AccountServiceImpl extends ScopedServiceCall<AccountRestApi> implements AccountService {

    /**
     * Filled on the first getInstance call. The field is public, so assigning it directly changes
     * which service getInstance hands out.
     */
    public static AccountService instance;

    /**
     * Binds this service to AccountRestApi through DefaultApiConfig.
     */
    public AccountServiceImpl() {
        // The config is read once per construction. Through getInstance, that means once until
        // instance is reset.
        super(DefaultApiConfig.getInstance(), AccountRestApi.class);
    }

    /**
     * If checkSession fails, flatMap never invokes apply, so no ChangeEmailRequest is built or
     * sent and the subscriber receives that error. The same holds for every method below.
     */
    @Override
    public Single<ResponseBody> changeEmail(final String uuid, final String email, final String deviceInfo) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        // The arguments go into ChangeEmailRequest in parameter order, uuid first,
                        // and are posted to v4/client/email.
                        return service.changeEmail(new ChangeEmailRequest(uuid, email, deviceInfo));
                    }
                });
    }

    @Override
    public Single<ResponseBody> deleteAccount(final String password) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        // For example, once the session check emits, deleteAccount("pw") posts
                        // DeleteAccountRequest("pw") to v4/client/delete.
                        return service.deleteAccount(new DeleteAccountRequest(password));
                    }
                });
    }

    @Override
    public Single<ResponseBody> changeNickname(final String nickname, final String id, final String deviceInfo) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        // Posted to v4/client/nickname with nickname, id and deviceInfo in
                        // parameter order.
                        return service.changeNickname(new ChangeNicknameRequest(nickname, id, deviceInfo));
                    }
                });
    }

    @Override
    public Single<ResponseBody> changePassword(final String currentPassword, final String newPassword, final String deviceInfo, final Boolean logoutOthers) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        // Posted to v4/client/password with all four values in parameter order.
                        return service.changePassword(new ChangePasswordRequest(currentPassword, newPassword, deviceInfo, logoutOthers));
                    }
                });
    }

    @Override
    public Single<ResponseBody> deleteEmailAccount(final String email, final String uuid, final String deviceId) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        // Posted to v4/client/delete/email. deleteSocialAccount builds its request
                        // from the same three values but sends it to delete/social.
                        return service.deleteEmailAccount(new DeleteEmailAccountRequest(email, uuid, deviceId));
                    }
                });
    }

    @Override
    public Single<ResponseBody> updateAccount(final String profileId) {
        // This method and updateConsents, updateSubscriptions, updateProfile, registerPushToken and
        // updateSettings type the store as StateStore rather than SessionStore. The value is unused
        // either way.
        return scope.checkSession()
                .flatMap(new Function<StateStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(StateStore sessionStore) {
                        // Only profileId is sent, wrapped in UpdateAccountRequest and posted to
                        // v4/client/account.
                        return service.updateAccount(new UpdateAccountRequest(profileId));
                    }
                });
    }

    @Override
    public Single<ResponseBody> updateLocale(final String language, final String uuid, final String country, final String deviceInfo) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        return service.updateLocale(new UpdateLocaleRequest(language, uuid, country, deviceInfo));
                    }
                });
    }

    @Override
    public Single<CustomerInfo> fetchCustomer() {
        // Unlike the other methods, this one emits a decoded CustomerInfo, fetched with a GET that
        // takes no arguments. The session check still runs first.
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<CustomerInfo>>() {
                    @Override
                    public SingleSource<CustomerInfo> apply(SessionStore sessionStore) {
                        return service.fetchCustomer();
                    }
                });
    }

    @Override
    public Single<ResponseBody> setMarketingConsent(final String id, final boolean consent) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        // Posted to v4/client/marketing-consent with the id and consent pair.
                        return service.setMarketingConsent(new MarketingConsentRequest(id, consent));
                    }
                });
    }

    @Override
    public Single<ResponseBody> updateData(final String email, final String deviceInfo) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        // Sends email and deviceInfo to v4/client/data. Unlike changeEmail, no
                        // uuid is included.
                        return service.updateData(new UpdateDataRequest(email, deviceInfo));
                    }
                });
    }

    /**
     * Payload requests are passed to api unchanged, with no wrapping object.
     */
    @Override
    public Single<ResponseBody> updateConsents(final ConsentsRequest request) {
        return scope.checkSession()
                .flatMap(new Function<StateStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(StateStore sessionStore) {
                        return service.updateConsents(request);
                    }
                });
    }

    @Override
    public Single<ResponseBody> updateSubscriptions(final SubscriptionRequest request) {
        return scope.checkSession()
                .flatMap(new Function<StateStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(StateStore sessionStore) {
                        // As with updateConsents, the SubscriptionRequest reaches the service
                        // unchanged and is posted to v4/client/subscriptions.
                        return service.updateSubscriptions(request);
                    }
                });
    }

    @Override
    public Single<ResponseBody> updateProfile(final UserDataUpdate request) {
        return scope.checkSession()
                .flatMap(new Function<StateStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(StateStore sessionStore) {
                        // The UserDataUpdate is posted unchanged to v4/client/profile.
                        return service.updateProfile(request);
                    }
                });
    }

    @Override
    public Single<ResponseBody> deleteAccountWithIdentity(final IdentityPayload request) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        // The IdentityPayload is forwarded unchanged to v4/client/delete/identity.
                        return service.deleteAccountWithIdentity(request);
                    }
                });
    }

    @Override
    public Single<ResponseBody> updateAccountData(final AccountRequest request) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        // The AccountRequest is forwarded unchanged to v4/client/account-data, a
                        // path separate from updateAccount's account path.
                        return service.updateAccountData(request);
                    }
                });
    }

    @Override
    public Single<ResponseBody> register(final RegistrationPayload request) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        // The RegistrationPayload is posted unchanged to v4/client/register.
                        return service.register(request);
                    }
                });
    }

    @Override
    public Single<ResponseBody> registerPushToken(final String uuid, final DeviceToken request) {
        return scope.checkSession()
                .flatMap(new Function<StateStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(StateStore sessionStore) {
                        // uuid fills the {uuid} path segment and request becomes the body.
                        return service.registerPushToken(uuid, request);
                    }
                });
    }

    @Override
    public Single<ResponseBody> updateSettings(final SettingsRequest request) {
        return scope.checkSession()
                .flatMap(new Function<StateStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(StateStore sessionStore) {
                        // The SettingsRequest is posted unchanged to v4/client/settings.
                        return service.updateSettings(request);
                    }
                });
    }

    @Override
    public Single<ResponseBody> deleteSocialAccount(final String email, final String uuid, final String deviceId) {
        return scope.checkSession()
                .flatMap(new Function<SessionStore, SingleSource<ResponseBody>>() {
                    @Override
                    public SingleSource<ResponseBody> apply(SessionStore sessionStore) {
                        // For example, deleteSocialAccount("e", "u", "d") posts
                        // DeleteSocialAccountRequest("e", "u", "d") to v4/client/delete/social.
                        return service.deleteSocialAccount(new DeleteSocialAccountRequest(email, uuid, deviceId));
                    }
                });
    }

    /**
     * Created lazily and kept in the static instance, so all callers share one service.
     */
    public static AccountService getInstance() {
        // The first call that finds instance null constructs the service. Later calls return that
        // same object until the field is reassigned.
        if (instance == null) {
            instance = new AccountServiceImpl();
        }
        return instance;
    }
}
