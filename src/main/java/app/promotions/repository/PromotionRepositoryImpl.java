/*
 * Implements PromotionRepository on the PromotionApi service, running each request only after
 * scope.checkSession emits a SessionStore. The emitted SessionStore is ignored; its arrival alone
 * releases the call. An error from the check reaches the subscriber without any request being
 * made. Arguments are captured as final locals and turned into request bodies inside the function.
 * getInstance offers a lazily built shared instance, while the public constructor still allows
 * separate ones.
 */
package app.promotions.repository;

import app.account.session.SessionStore;
import app.promotions.api.PromotionApi;
import app.promotions.model.AssignResponse;
import app.promotions.model.VoucherAssignRequest;
import app.promotions.model.VoucherListResponse;
import app.promotions.model.promotion.ItemKeyValue;
import app.promotions.model.promotion.KeyValuePair;
import app.promotions.model.promotion.PromotionItemResponse;
import app.promotions.model.promotion.PromotionListResponse;
import app.sdk.config.DefaultApiConfig;
import api.service.ScopedServiceCall;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * Every method puts its service call inside a function applied to request events, so nothing is
 * sent when the method returns. The gate (scope.checkSession) and service come from ScopedServiceCall.
 */
public class PromotionRepositoryImpl extends ScopedServiceCall<PromotionApi>
    implements PromotionRepository {

  /**
   * Public and non-final, so code elsewhere can assign it; getInstance builds a new instance only
   * while it is null.
   */
  public static PromotionRepository instance = null;

  /**
   * The first call creates the instance with the default config; later calls return that same
   * object.
   */
  public static PromotionRepository getInstance() {
    if (instance == null) {
      instance = new PromotionRepositoryImpl();
    }
    return instance;
  }

  /**
   * Each instance is built from the shared default API config and the PromotionApi interface.
   */
  public PromotionRepositoryImpl() {
    super(DefaultApiConfig.getInstance(), PromotionApi.class);
  }

  @Override
  public Observable<ResponseBody> activatePromotion(final String key, final String value) {
    return scope.checkSession()
        .flatMapObservable(
            new Function<SessionStore, ObservableSource<ResponseBody>>() {
              @Override
              public ObservableSource<ResponseBody> apply(SessionStore event) {
                // A new KeyValuePair is made for each emitted session; key and value pass through
                // unchecked.
                return service.activatePromotion(new KeyValuePair(key, value));
              }
            });
  }

  @Override
  public Observable<PromotionItemResponse> getItemByUuid(final String uuid) {
    return scope.checkSession()
        .flatMapObservable(
            new Function<SessionStore, ObservableSource<PromotionItemResponse>>() {
              @Override
              public ObservableSource<PromotionItemResponse> apply(SessionStore event) {
                // The uuid becomes an escaped path segment; a null uuid ends the returned stream
                // with an error.
                return service.getItemByUuid(uuid);
              }
            });
  }

  @Override
  public Observable<ResponseBody> batchActivate(final List<ItemKeyValue> items) {
    return scope.checkSession()
        .flatMapObservable(
            new Function<SessionStore, ObservableSource<ResponseBody>>() {
              @Override
              public ObservableSource<ResponseBody> apply(SessionStore event) {
                // The list is sent as given: an empty list becomes [], and a null list is rejected
                // by Retrofit and arrives as an error.
                return service.batchActivate(items);
              }
            });
  }

  @Override
  public Observable<PromotionItemResponse> getItemByCode(final String code) {
    return scope.checkSession()
        .flatMapObservable(
            new Function<SessionStore, ObservableSource<PromotionItemResponse>>() {
              @Override
              public ObservableSource<PromotionItemResponse> apply(SessionStore event) {
                // Mirrors getItemByUuid but fills the code path segment; both yield a
                // PromotionItemResponse whose data holds the promotion.
                return service.getItemByCode(code);
              }
            });
  }

  @Override
  public Observable<ResponseBody> deactivatePromotion(final String key, final String value) {
    return scope.checkSession()
        .flatMapObservable(
            new Function<SessionStore, ObservableSource<ResponseBody>>() {
              @Override
              public ObservableSource<ResponseBody> apply(SessionStore event) {
                // Builds the same kind of KeyValuePair as activatePromotion; only the service
                // method differs.
                return service.deactivatePromotion(new KeyValuePair(key, value));
              }
            });
  }

  @Override
  public Observable<ResponseBody> batchDeactivate(final List<ItemKeyValue> items) {
    return scope.checkSession()
        .flatMapObservable(
            new Function<SessionStore, ObservableSource<ResponseBody>>() {
              @Override
              public ObservableSource<ResponseBody> apply(SessionStore event) {
                // Pairs with batchActivate; both accept mixed code and uuid items because each
                // ItemKeyValue carries its own key.
                return service.batchDeactivate(items);
              }
            });
  }

  @Override
  public Observable<PromotionListResponse> getPromotions(
      final String status,
      final String type,
      final int limit,
      final int page,
      final boolean includeMeta,
      final List<String> sort) {
    return scope.checkSession()
        .flatMapObservable(
            new Function<SessionStore, ObservableSource<PromotionListResponse>>() {
              @Override
              public ObservableSource<PromotionListResponse> apply(SessionStore event) {
                // No defaults are applied here. limit, page and includeMeta are primitives and
                // always appear, for example limit=100&page=1&includeMeta=false, while a null
                // status, type or sort is omitted.
                return service.getPromotions(status, type, limit, page, includeMeta, sort);
              }
            });
  }

  @Override
  public Observable<AssignResponse> getOrAssignVoucher(final String poolUuid, final String clientUuid) {
    return scope.checkSession()
        .flatMapObservable(
            new Function<SessionStore, ObservableSource<AssignResponse>>() {
              @Override
              public ObservableSource<AssignResponse> apply(SessionStore event) {
                // The body is created inside apply from the captured poolUuid and clientUuid, so
                // each emitted session gets its own VoucherAssignRequest.
                return service.getOrAssignVoucher(new VoucherAssignRequest(poolUuid, clientUuid));
              }
            });
  }

  @Override
  public Observable<AssignResponse> assignVoucher(final String poolUuid, final String clientUuid) {
    return scope.checkSession()
        .flatMapObservable(
            new Function<SessionStore, ObservableSource<AssignResponse>>() {
              @Override
              public ObservableSource<AssignResponse> apply(SessionStore event) {
                // Same body as getOrAssignVoucher, sent to the assign endpoint instead.
                return service.assignVoucher(new VoucherAssignRequest(poolUuid, clientUuid));
              }
            });
  }

  @Override
  public Observable<VoucherListResponse> getAssignedVouchers() {
    return scope.checkSession()
        .flatMapObservable(
            new Function<SessionStore, ObservableSource<VoucherListResponse>>() {
              @Override
              public ObservableSource<VoucherListResponse> apply(SessionStore event) {
                // No arguments, so only the gate and the call remain; the reply's data list is
                // null if the key is absent.
                return service.getAssignedVouchers();
              }
            });
  }
}
