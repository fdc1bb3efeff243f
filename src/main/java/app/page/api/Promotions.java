/*
 * Exposes the promotion calls as static methods over one shared PromotionService. initService
 * builds that service with a DefaultSchedulerProvider. Every other method forwards its argument to
 * the same-named service method and returns the call it gets back. getDefaultPromotions is the
 * only one that adds anything: it passes a new, empty query.
 */
package app.page.api;

import app.auth.flow.AuthCall;
import app.auth.flow.ValueAuthCall;
import net.selveto.DefaultSchedulerProvider;
import app.promotions.model.AssignResponse;
import app.promotions.model.VoucherListResponse;
import app.promotions.model.promotion.ItemKeyValue;
import app.promotions.model.promotion.PromotionItemResponse;
import app.promotions.model.promotion.PromotionListResponse;
import app.promotions.model.promotion.PromotionQuery;

import java.util.List;

/**
 * Abstract and all-static, so it cannot be instantiated directly and acts as a namespace for the
 * shared service.
 */
public abstract class Promotions {

    /**
     * Null until initService runs. Any call below made before that throws NullPointerException.
     */
    public static PromotionService service;

    /**
     * Only the first call succeeds. A second call throws ExceptionInInitializerError, even though
     * service is already set.
     */
    public static void initService() {
        // Because service is public, this guard also fires if a caller assigned the field directly
        // before the first initService.
        if (service != null) {
            throw new ExceptionInInitializerError("Init method can be called only once");
        }
        // DefaultSchedulerProvider supplies the background and main schedulers that every request
        // built by this service uses.
        service = new PromotionService(new DefaultSchedulerProvider());
    }

    // Activate promotion by code
    public static AuthCall activateByCode(String code) {
        return service.activateByCode(code);
    }

    // Activate promotion by uuid
    public static AuthCall activateByUuid(String uuid) {
        return service.activateByUuid(uuid);
    }

    // Activate promotions
    public static AuthCall activatePromotions(List<ItemKeyValue> items) {
        // The list is forwarded as given; an empty list still becomes one batch call.
        return service.activatePromotions(items);
    }

    /**
     * Assigns using the session id read at the moment of this call.
     */
    public static ValueAuthCall<AssignResponse> assignVoucher(String poolUuid) {
        return service.assignVoucher(poolUuid);
    }

    // Deactivate promotion by code
    public static AuthCall deactivateByCode(String code) {
        return service.deactivateByCode(code);
    }

    // Deactivate promotion by uuid
    public static AuthCall deactivateByUuid(String uuid) {
        return service.deactivateByUuid(uuid);
    }

    // Deactivate promotions
    public static AuthCall deactivatePromotions(List<ItemKeyValue> items) {
        return service.deactivatePromotions(items);
    }

    /**
     * Like assignVoucher, but goes through getOrAssignVoucher with the current session id.
     */
    public static ValueAuthCall<AssignResponse> getOrAssignVoucher(String poolUuid) {
        return service.getOrAssignVoucher(poolUuid);
    }

    public static ValueAuthCall<PromotionItemResponse> getPromotionByCode(String code) {
        return service.getPromotionByCode(code);
    }

    public static ValueAuthCall<PromotionItemResponse> getPromotionByUuid(String uuid) {
        return service.getPromotionByUuid(uuid);
    }

    public static ValueAuthCall<PromotionListResponse> getDefaultPromotions() {
        // Uses a new PromotionQuery, so the filters follow that class's default field values.
        return getPromotions(new PromotionQuery());
    }

    // Get vouchers assigned
    public static ValueAuthCall<VoucherListResponse> getAssignedVouchers() {
        return service.getAssignedVouchers();
    }

    /**
     * Statuses and types are joined with commas, and sort fields become "field,order" strings,
     * before the request is built.
     */
    public static ValueAuthCall<PromotionListResponse> getPromotions(PromotionQuery query) {
        return service.getPromotions(query);
    }
}
