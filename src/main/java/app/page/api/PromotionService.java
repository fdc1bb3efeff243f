/*
 * Builds promotion and voucher requests for the UI. Each method asks the repository for a stream
 * and narrows it with singleOrError, so a stream that completes empty fails with
 * NoSuchElementException. getPromotions first flattens its query through joinStatuses, joinTypes
 * and buildSortParams, and the two voucher assignments add the session id from SessionFacade. The
 * code and uuid variants differ only in the key type value passed to the repository.
 */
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
public class PromotionService {

    /**
     * Both fields are public and mutable; each method reads them while it builds its request, so a
     * replacement affects only requests built afterwards.
     */
    public SchedulerProvider schedulers;
    public PromotionRepository repository;

    /**
     * Only the schedulers are injected; the repository is taken from
     * PromotionRepositoryImpl.getInstance rather than passed in.
     */
    public PromotionService(SchedulerProvider schedulers) {
        this.repository = PromotionRepositoryImpl.getInstance();
        this.schedulers = schedulers;
    }

    // Activate promotion by code
    public AuthCall activateByCode(String code) {
        // Activation and deactivation pass a key type value, CODE or UUID, telling the repository
        // how to read the second argument.
        Single request = repository.activatePromotion(PromotionKeyType.CODE.getValue(), code)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        // AuthRequest<Void> wraps the calls with no typed result, while the lookups below use
        // ValueAuthRequest with their response type.
        return new AuthRequest<Void>(request);
    }

    // Deactivate promotion by code
    public AuthCall deactivateByCode(String code) {
        // Same key type as activateByCode; only the repository method differs.
        Single request = repository.deactivatePromotion(PromotionKeyType.CODE.getValue(), code)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new AuthRequest<Void>(request);
    }

    // Activate promotion by uuid
    public AuthCall activateByUuid(String uuid) {
        Single request = repository.activatePromotion(PromotionKeyType.UUID.getValue(), uuid)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new AuthRequest<Void>(request);
    }

    // Deactivate promotion by uuid
    public AuthCall deactivateByUuid(String uuid) {
        // Mirrors activateByUuid through deactivatePromotion.
        Single request = repository.deactivatePromotion(PromotionKeyType.UUID.getValue(), uuid)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new AuthRequest<Void>(request);
    }

    // Activate promotions
    public AuthCall activatePromotions(List<ItemKeyValue> items) {
        // The whole list goes to the repository in one call, so the caller gets one outcome for
        // all items rather than one per item; the list is passed as given, empty or not.
        Single request = repository.batchActivate(items)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new AuthRequest<Void>(request);
    }

    // Deactivate promotions
    public AuthCall deactivatePromotions(List<ItemKeyValue> items) {
        Single request = repository.batchDeactivate(items)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new AuthRequest<Void>(request);
    }

    // Get vouchers assigned
    public ValueAuthCall<VoucherListResponse> getAssignedVouchers() {
        Single request = repository.getAssignedVouchers()
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new ValueAuthRequest<VoucherListResponse>(request);
    }

    public ValueAuthCall<PromotionListResponse> getPromotions(PromotionQuery query) {

        // If the query has no statuses or no types, null is passed rather than an empty string.
        String statuses = joinStatuses(query.statuses);
        String types = joinTypes(query.types);
        // Unlike statuses and types, the sort list is never null: a query without sort fields
        // yields an empty list.
        List<String> sortList = buildSortParams(query);

        // limit, page and includeMeta go to the repository unchanged. For example, a query with
        // statuses a and b and no types sends "a,b", null and an empty sort list.
        Single request = repository.getPromotions(statuses, types, query.limit, query.page, query.includeMeta, sortList)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new ValueAuthRequest<PromotionListResponse>(request);
    }

    public ValueAuthCall<AssignResponse> assignVoucher(String poolUuid) {
        // The session id is read here, so a session change after this call does not reach the
        // request.
        String sessionId = SessionFacade.getSessionId();
        // Whatever SessionFacade returns, null included, goes to the repository unchanged; no
        // check happens here.
        Single request = repository.assignVoucher(poolUuid, sessionId)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new ValueAuthRequest<AssignResponse>(request);
    }

    public ValueAuthCall<AssignResponse> getOrAssignVoucher(String poolUuid) {
        String sessionId = SessionFacade.getSessionId();
        // Same as assignVoucher, except it calls getOrAssignVoucher.
        Single request = repository.getOrAssignVoucher(poolUuid, sessionId)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new ValueAuthRequest<AssignResponse>(request);
    }

    /**
     * Lookup by code goes straight to getItemByCode, with no key type value, unlike activation.
     */
    public ValueAuthCall<PromotionItemResponse> getPromotionByCode(String code) {
        Single request = repository.getItemByCode(code)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new ValueAuthRequest<PromotionItemResponse>(request);
    }

    public ValueAuthCall<PromotionItemResponse> getPromotionByUuid(String uuid) {
        Single request = repository.getItemByUuid(uuid)
                .singleOrError().subscribeOn(schedulers.getBackgroundScheduler())
                .observeOn(schedulers.getMainScheduler());

        return new ValueAuthRequest<PromotionItemResponse>(request);
    }


    /**
     * Gives one "field,order" string per sort entry, in the map's iteration order. For example,
     * key value f with order value o gives "f,o". A null or empty map yields an empty list, never
     * null.
     */
    public final List<String> buildSortParams(PromotionQuery query) {
        // A fresh list is built on every call, so callers can change it without touching the
        // query.
        List<String> params = new ArrayList<>();

        // Checking null before isEmpty keeps a query without sort fields from throwing.
        if (query.sortFields != null && !query.sortFields.isEmpty()) {
            for (Map.Entry<SortField, SortOrder> e : query.sortFields.entrySet()) {
                // The two values are joined by a single comma with no spaces; a null order value
                // throws NullPointerException here.
                params.add(e.getKey().getValue() + "," + e.getValue().getValue());
            }
        }
        return params;
    }

    /**
     * Joins type values with commas: values a and b give "a,b". A null or empty list returns null.
     */
    public final String joinTypes(List<PromotionType> types) {
        String joined = null;
        if (types != null && !types.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            // A null element in the list throws NullPointerException at getValue.
            for (PromotionType type : types) {
                // Every value, the last included, gets a comma after it: a and b build "a,b,"
                // before the trim below.
                builder.append(type.getValue()).append(",");
            }

            String s = builder.toString();
            // Drops only the trailing comma. The list is non-empty here, so s has at least one
            // character.
            joined = s.substring(0, s.length() - 1);
        }
        return joined;
    }

    /**
     * Joins status values with commas: values a and b give "a,b". A null or empty list returns
     * null.
     */
    public final String joinStatuses(List<PromotionStatus> statuses) {
        String joined = null;
        if (statuses != null && !statuses.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            // Values are kept in list order with no de-duplication, so statuses a, a give "a,a".
            for (PromotionStatus status : statuses) {
                builder.append(status.getValue()).append(",");
            }

            String s = builder.toString();
            // Drops only the trailing comma. The list is non-empty here, so s has at least one
            // character.
            joined = s.substring(0, s.length() - 1);
        }
        return joined;
    }
}
