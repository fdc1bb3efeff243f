/*
 * Declares the promotion and voucher HTTP endpoints as Retrofit methods. Each method returns an
 * RxJava Observable that sends its request once subscribed. Activation and deactivation post a
 * key/value JSON body, or a JSON array of them, and return the raw ResponseBody. Lookups fetch one
 * promotion by uuid or by code. In the list call, status, type and sort are marked encoded, so
 * Retrofit inserts them unescaped and callers must pass URL-safe text. Each sort element becomes
 * its own sort parameter, and null values are left out of the URL.
 */
package app.promotions.api;

import app.promotions.model.AssignResponse;
import app.promotions.model.VoucherAssignRequest;
import app.promotions.model.VoucherListResponse;
import app.promotions.model.promotion.ItemKeyValue;
import app.promotions.model.promotion.KeyValuePair;
import app.promotions.model.promotion.PromotionItemResponse;
import app.promotions.model.promotion.PromotionListResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PromotionApi {

  /**
   * Sent as a JSON object with key and value, for example key "code" for a code-based activation.
   */
  @POST("v4/promotions/promotion/activate")
  Observable<ResponseBody> activatePromotion(@Body KeyValuePair body);

  /**
   * Retrofit escapes the uuid into the path; a null uuid makes Retrofit reject the call.
   */
  @GET("v4/promotions/promotion/get-item-for-client/uuid/{uuid}")
  Observable<PromotionItemResponse> getItemByUuid(@Path("uuid") String uuid);

  /**
   * Sent as a JSON array of key/value objects, so one request can mix items named by code and by
   * uuid.
   */
  @POST("v4/promotions/promotion/batch-activate")
  Observable<ResponseBody> batchActivate(@Body List<ItemKeyValue> body);

  @GET("v4/vouchers/item/get-assigned")
  Observable<VoucherListResponse> getAssignedVouchers();

  @GET("v4/promotions/promotion/get-item-for-client/code/{code}")
  Observable<PromotionItemResponse> getItemByCode(@Path("code") String code);

  /**
   * Same body shape as activatePromotion; only the endpoint differs.
   */
  @POST("v4/promotions/promotion/deactivate")
  Observable<ResponseBody> deactivatePromotion(@Body KeyValuePair body);

  @POST("v4/promotions/promotion/batch-deactivate")
  Observable<ResponseBody> batchDeactivate(@Body List<ItemKeyValue> body);

  /**
   * Gets promotions for the client.
   *
   * @param status status filter
   * @param type type filter
   * @param limit page size
   * @param page page number
   * @param includeMeta whether the metadata of the result set is returned
   * @param sort fields to sort by
   */
  @GET("v4/promotions/promotion/get-for-client")
  Observable<PromotionListResponse> getPromotions(
      @Query(value = "status", encoded = true) String status,
      @Query(value = "type", encoded = true) String type,
      @Query("limit") int limit,
      @Query("page") int page,
      @Query("includeMeta") boolean includeMeta,
      @Query(value = "sort", encoded = true) List<String> sort);

  /**
   * This call and assignVoucher post the same poolUuid/clientUuid body and parse the same
   * AssignResponse; they differ only in endpoint.
   */
  @POST("v4/vouchers/item/get-or-assign")
  Observable<AssignResponse> getOrAssignVoucher(@Body VoucherAssignRequest body);

  @POST("v4/vouchers/item/assign")
  Observable<AssignResponse> assignVoucher(@Body VoucherAssignRequest body);
}
