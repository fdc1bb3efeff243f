package app.page.api;

import app.account.SessionFacade;
import app.auth.flow.AuthCall;
import app.auth.flow.AuthRequest;
import app.auth.flow.ValueAuthCall;
import app.auth.flow.ValueAuthRequest;
import net.selveto.SchedulerProvider;
import app.model.types.SortOrder;
import app.promotions.repository.PromotionRepository;
import app.promotions.repository.PromotionRepositoryImpl;
import app.promotions.model.AssignResponse;
import app.promotions.model.VoucherListResponse;
import app.promotions.model.promotion.ItemKeyValue;
import app.promotions.model.promotion.PromotionItemResponse;
import app.promotions.model.promotion.PromotionKeyType;
import app.promotions.model.promotion.PromotionListResponse;
import app.promotions.model.promotion.PromotionQuery;
import app.promotions.model.promotion.PromotionStatus;
import app.promotions.model.promotion.PromotionType;
import app.promotions.model.promotion.SortField;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every method builds one request from the repository returned by
 * PromotionRepositoryImpl.getInstance, applies both schedulers, and wraps it as AuthRequest or
 * ValueAuthRequest.
 */
public class PageRepository {

    public SchedulerProvider schedulers;
    public PromotionRepository service;

    public PageRepository(SchedulerProvider schedulers) {
        this.service = PromotionRepositoryImpl.getInstance();
        this.schedulers = schedulers;
    }

    // Activate promotion by code
    public AuthCall fetchByCode(String code) {
        // Activation and deactivation pass a key type value, CODE or UUID, telling the repository
        // how to read the second argument.
        Single o = service.activatePromotion(PromotionKeyType.CODE.getValue(), code)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new AuthRequest<Void>(o);
    }

    // Deactivate promotion by code
    public AuthCall fetchPagesByCode(String code) {
        Single o = service.deactivatePromotion(PromotionKeyType.CODE.getValue(), code)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new AuthRequest<Void>(o);
    }

    // Activate promotion by uuid
    public AuthCall fetchByUuid(String uuid) {
        Single o = service.activatePromotion(PromotionKeyType.UUID.getValue(), uuid)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new AuthRequest<Void>(o);
    }

    // Deactivate promotion by uuid
    public AuthCall fetchPagesByUuid(String uuid) {
        Single o = service.deactivatePromotion(PromotionKeyType.UUID.getValue(), uuid)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new AuthRequest<Void>(o);
    }

    // Activate promotions
    public AuthCall fetchByCodes(List<ItemKeyValue> items) {
        Single o = service.batchActivate(items)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new AuthRequest<Void>(o);
    }

    // Deactivate promotions
    public AuthCall fetchByUuids(List<ItemKeyValue> items) {
        Single o = service.batchDeactivate(items)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new AuthRequest<Void>(o);
    }

    // Get vouchers assigned
    public ValueAuthCall<VoucherListResponse> fetchAll() {
        Single o = service.getAssignedVouchers()
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new ValueAuthRequest<VoucherListResponse>(o);
    }

    public ValueAuthCall<PromotionListResponse> fetchFiltered(PromotionQuery query) {

        // If the query has no statuses or no types, null is passed rather than an empty string.
        String statuses = joinIds(query.statuses);
        String types = joinTags(query.types);
        List<String> filterList = buildFilterParams(query);

        Single o = service.getPromotions(statuses, types, query.limit, query.page, query.includeMeta, filterList)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new ValueAuthRequest<PromotionListResponse>(o);
    }

    public ValueAuthCall<AssignResponse> fetchDetails(String codeOrUuid) {
        // The session id is read here, so a session change after this call does not reach the
        // request.
        String token = SessionFacade.getSessionId();
        Single o = service.assignVoucher(codeOrUuid, token)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new ValueAuthRequest<AssignResponse>(o);
    }

    public ValueAuthCall<AssignResponse> fetchDetailsByUuid(String codeOrUuid) {
        String token = SessionFacade.getSessionId();
        // Same as fetchDetails, except it calls getOrAssignVoucher.
        Single o = service.getOrAssignVoucher(codeOrUuid, token)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new ValueAuthRequest<AssignResponse>(o);
    }

    public ValueAuthCall<PromotionItemResponse> fetchPageItems(String id) {
        Single o = service.getItemByCode(id)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new ValueAuthRequest<PromotionItemResponse>(o);
    }

    public ValueAuthCall<PromotionItemResponse> fetchPageList(String id) {
        Single o = service.getItemByUuid(id)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new ValueAuthRequest<PromotionItemResponse>(o);
    }


    /**
     * Gives one "field,order" string per sort entry, in the map's iteration order. For example,
     * key value f with order value o gives "f,o". A null or empty map yields an empty list, never
     * null.
     */
    public final List<String> buildFilterParams(PromotionQuery query) {
        List<String> params = new ArrayList<>();

        if (query.sortFields != null && !query.sortFields.isEmpty()) {
            for (Map.Entry<SortField, SortOrder> e : query.sortFields.entrySet()) {
                params.add(e.getKey().getValue() + "," + e.getValue().getValue());
            }
        }
        return params;
    }

    /**
     * Joins type values with commas: values a and b give "a,b". A null or empty list returns null.
     */
    public final String joinTags(List<PromotionType> tags) {
        String types = null;
        if (tags != null && !tags.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (PromotionType category : tags) {
                builder.append(category.getValue()).append(",");
            }

            String s = builder.toString();
            // Drops only the trailing comma. The list is non-empty here, so s has at least one
            // character.
            types = s.substring(0, s.length() - 1);
        }
        return types;
    }

    /**
     * Joins status values with commas: values a and b give "a,b". A null or empty list returns
     * null.
     */
    public final String joinIds(List<PromotionStatus> statuses) {
        String ids = null;
        if (statuses != null && !statuses.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (PromotionStatus id : statuses) {
                builder.append(id.getValue()).append(",");
            }

            String s = builder.toString();
            // Drops only the trailing comma. The list is non-empty here, so s has at least one
            // character.
            ids = s.substring(0, s.length() - 1);
        }
        return ids;
    }
}
