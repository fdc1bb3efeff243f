/*
 * Promotion and voucher operations that take plain arguments instead of request bodies.
 * Implementations build the bodies: key and value become a KeyValuePair, and poolUuid and
 * clientUuid become a VoucherAssignRequest. Every call returns a deferred Observable.
 */
package app.promotions.repository;

import app.promotions.model.AssignResponse;
import app.promotions.model.VoucherListResponse;
import app.promotions.model.promotion.ItemKeyValue;
import app.promotions.model.promotion.PromotionItemResponse;
import app.promotions.model.promotion.PromotionListResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

public interface PromotionRepository {

  /**
   * The key is passed through as a free string; nothing here limits it to the PromotionKeyType
   * values.
   */
  Observable<ResponseBody> activatePromotion(String key, String value);

  Observable<PromotionItemResponse> getItemByUuid(String uuid);

  Observable<ResponseBody> batchActivate(List<ItemKeyValue> items);

  Observable<VoucherListResponse> getAssignedVouchers();

  Observable<PromotionItemResponse> getItemByCode(String code);

  /**
   * value is sent as the pair's value, the same slot activatePromotion fills.
   */
  Observable<ResponseBody> deactivatePromotion(String key, String value);

  Observable<ResponseBody> batchDeactivate(List<ItemKeyValue> items);

  /**
   * status, type and each sort entry reach the URL unescaped, so pass them already URL-encoded.
   */
  Observable<PromotionListResponse> getPromotions(
      String status, String type, int limit, int page, boolean includeMeta, List<String> sort);

  /**
   * getOrAssignVoucher and assignVoucher take the same arguments and differ only in the endpoint
   * they call.
   */
  Observable<AssignResponse> getOrAssignVoucher(String poolUuid, String clientUuid);

  Observable<AssignResponse> assignVoucher(String poolUuid, String clientUuid);
}
