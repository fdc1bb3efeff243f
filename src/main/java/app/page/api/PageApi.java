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

public abstract class PageApi {

    /**
     * Null until initService runs. Any call below made before that throws NullPointerException.
     */
    public static PageRepository service;

    /**
     * Only the first call succeeds. A second call throws ExceptionInInitializerError, even though
     * service is already set.
     */
    public static void initService() {
        if (service != null) {
            throw new ExceptionInInitializerError("Init method can be called only once");
        }
        service = new PageRepository(new DefaultSchedulerProvider());
    }

    // Activate promotion by code
    public static AuthCall fetchByCode(String code) {
        return service.fetchByCode(code);
    }

    // Activate promotion by uuid
    public static AuthCall fetchByUuid(String uuid) {
        return service.fetchByUuid(uuid);
    }

    // Activate promotions
    public static AuthCall fetchByCodes(List<ItemKeyValue> items) {
        return service.fetchByCodes(items);
    }

    /**
     * Assigns using the session id read at the moment of this call.
     */
    public static ValueAuthCall<AssignResponse> fetchDetails(String codeOrUuid) {
        return service.fetchDetails(codeOrUuid);
    }

    // Deactivate promotion by code
    public static AuthCall fetchPagesByCode(String code) {
        return service.fetchPagesByCode(code);
    }

    // Deactivate promotion by uuid
    public static AuthCall fetchPagesByUuid(String uuid) {
        return service.fetchPagesByUuid(uuid);
    }

    // Deactivate promotions
    public static AuthCall fetchByUuids(List<ItemKeyValue> items) {
        return service.fetchByUuids(items);
    }

    /**
     * Like fetchDetails, but goes through getOrAssignVoucher with the current session id.
     */
    public static ValueAuthCall<AssignResponse> fetchDetailsByUuid(String codeOrUuid) {
        return service.fetchDetailsByUuid(codeOrUuid);
    }

    public static ValueAuthCall<PromotionItemResponse> fetchPageItems(String id) {
        return service.fetchPageItems(id);
    }

    public static ValueAuthCall<PromotionItemResponse> fetchPageList(String id) {
        return service.fetchPageList(id);
    }

    public static ValueAuthCall<PromotionListResponse> fetchFilteredDefault() {
        // Uses a new PromotionQuery, so the filters follow that class's default field values.
        return fetchFiltered(new PromotionQuery());
    }

    // Get vouchers assigned
    public static ValueAuthCall<VoucherListResponse> fetchAll() {
        return service.fetchAll();
    }

    /**
     * Statuses and types are joined with commas, and sort fields become "field,order" strings,
     * before the request is built.
     */
    public static ValueAuthCall<PromotionListResponse> fetchFiltered(PromotionQuery query) {
        return service.fetchFiltered(query);
    }
}
