/*
 * Tests the promotions and vouchers facade against a local test server. setUp registers three
 * promotions and one voucher pool. Each test runs facade calls through run. The helpers then read
 * back what the server received: codesOrUuids lists current promotions through the facade itself,
 * so a state change is checked by a later list call. requests and listQueries check the exact
 * paths, bodies and query strings in arrival order. An error answer comes back as the ApiFailure
 * result of run, not as a thrown exception.
 */
package app.page.api;

import static app.sdk.SdkTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import api.error.ApiFailure;
import api.error.ErrorType;
import app.account.SessionFacade;
import app.auth.flow.AuthCall;
import app.model.types.SortOrder;
import app.promotions.model.AssignResponse;
import app.promotions.model.Voucher;
import app.promotions.model.VoucherStatus;
import app.promotions.model.promotion.DiscountType;
import app.promotions.model.promotion.ItemKeyValue;
import app.promotions.model.promotion.Promotion;
import app.promotions.model.promotion.PromotionItemResponse;
import app.promotions.model.promotion.PromotionKeyType;
import app.promotions.model.promotion.PromotionListResponse;
import app.promotions.model.promotion.PromotionQuery;
import app.promotions.model.promotion.PromotionStatus;
import app.promotions.model.promotion.PromotionType;
import app.promotions.model.promotion.SortField;
import app.sdk.SdkTestSupport;
import standin.PromotionRoutes;
import standin.StandInServer;

/** The promotions and vouchers facade, started by AppSdk.initialize, against the backend stand-in. */
public class PromotionsTest extends SdkTestSupport.Started {

    /**
     * These uuids appear both in the registered JSON and in the expected bodies and results, so a
     * change here must hold for both.
     */
    static final String SPRING = "5f0c9a10-0000-4000-8000-000000000001";
    static final String VIP = "5f0c9a10-0000-4000-8000-000000000002";
    static final String POOL = "a3d1c2b4-0000-4000-8000-0000000000aa";

    @Before
    public void setUp() {
        // Registered before every test: SPRING10 and VIPNIGHT start ASSIGNED, OLD is REDEEMED, and
        // the pool holds WELCOME-1 then WELCOME-2. The priorities 2, 5 and 1 fix the order of the
        // sorted listing below.
        PromotionRoutes.register(SdkTestSupport.server, "{\"promotions\":["
                + "{\"uuid\":\"" + SPRING + "\",\"code\":\"SPRING10\",\"type\":\"GENERAL\",\"status\":\"ASSIGNED\",\"priority\":2,"
                + "\"discountType\":\"2_FOR_1\",\"expireAt\":\"2027-06-30T23:59:59.000Z\"},"
                + "{\"uuid\":\"" + VIP + "\",\"code\":\"VIPNIGHT\",\"type\":\"MEMBERS_ONLY\",\"status\":\"ASSIGNED\",\"priority\":5},"
                + "{\"uuid\":\"5f0c9a10-0000-4000-8000-000000000003\",\"code\":\"OLD\",\"type\":\"HANDBILL\",\"status\":\"REDEEMED\",\"priority\":1}],"
                + "\"voucherPools\":{\"" + POOL + "\":[\"WELCOME-1\",\"WELCOME-2\"]}}");
    }

    @Test
    public void activatesAndDeactivatesOnePromotionByCodeOrUuid() throws Exception {
        // A direct initService call is expected to fail with ExceptionInInitializerError; the
        // calls below use only the facade's static methods.
        assertThrows(ExceptionInInitializerError.class, Promotions::initService);
        AuthCall<?> activate = Promotions.activateByCode("SPRING10");
        // activateByCode only builds the call; no POST reaches the server until run executes it.
        assertTrue("nothing goes before execute", requests("POST", "/v4/promotions/").isEmpty());
        assertEquals("done", run(activate));
        // With uuids true the helper returns uuids, so activating by code is checked against the
        // SPRING uuid.
        assertEquals(Arrays.asList(SPRING), codesOrUuids(PromotionStatus.ACTIVE, true));
        assertEquals("done", run(Promotions.deactivateByUuid(SPRING)));
        assertEquals("done", run(Promotions.activateByUuid(VIP)));
        assertEquals(Arrays.asList(VIP), codesOrUuids(PromotionStatus.ACTIVE, true));
        assertEquals("done", run(Promotions.deactivateByCode("VIPNIGHT")));
        // After both deactivations no promotion is ACTIVE, and the helper returns an empty list.
        assertEquals(Arrays.asList(), codesOrUuids(PromotionStatus.ACTIVE, true));
        // Each single call sends its key type in lower case, code or uuid, with the value as
        // given; the log keeps the four POSTs in call order.
        assertEquals(Arrays.asList("/v4/promotions/promotion/activate {\"key\":\"code\",\"value\":\"SPRING10\"}",
                "/v4/promotions/promotion/deactivate {\"key\":\"uuid\",\"value\":\"" + SPRING + "\"}",
                "/v4/promotions/promotion/activate {\"key\":\"uuid\",\"value\":\"" + VIP + "\"}",
                "/v4/promotions/promotion/deactivate {\"key\":\"code\",\"value\":\"VIPNIGHT\"}"), requests("POST", "/v4/promotions/"));
    }

    @Test
    public void batchActivatesAndDeactivates() throws Exception {
        // One batch may mix code and uuid keys.
        List<ItemKeyValue> both = Arrays.asList(new ItemKeyValue(PromotionKeyType.CODE, "SPRING10"), new ItemKeyValue(PromotionKeyType.UUID, VIP));
        assertEquals("done", run(Promotions.activatePromotions(both)));
        // With uuids false the helper returns codes, here in the order the promotions were
        // registered.
        assertEquals(Arrays.asList("SPRING10", "VIPNIGHT"), codesOrUuids(PromotionStatus.ACTIVE, false));
        assertEquals("done", run(Promotions.deactivatePromotions(both)));
        assertEquals(Arrays.asList(), codesOrUuids(PromotionStatus.ACTIVE, false));
        // Each batch is one POST whose body is the JSON array of key and value pairs, in list
        // order.
        assertEquals(Arrays.asList("/v4/promotions/promotion/batch-activate [{\"key\":\"code\",\"value\":\"SPRING10\"},{\"key\":\"uuid\",\"value\":\"" + VIP + "\"}]",
                "/v4/promotions/promotion/batch-deactivate [{\"key\":\"code\",\"value\":\"SPRING10\"},{\"key\":\"uuid\",\"value\":\"" + VIP + "\"}]"),
                requests("POST", "/v4/promotions/"));
    }

    @Test
    public void listsPromotionsWithFiltersPagingMetaAndSort() throws Exception {
        // Three promotions, limit 2 and page 2. Sorted by priority descending they run VIPNIGHT 5,
        // SPRING10 2, OLD 1, so the second page holds only OLD. totalPages is 2 because 3 items at
        // 2 per page need two pages.
        PromotionQuery query = new PromotionQuery();
        query.setStatuses(Arrays.asList(PromotionStatus.ASSIGNED, PromotionStatus.REDEEMED));
        query.setTypes(Arrays.asList(PromotionType.GENERAL, PromotionType.MEMBERS_ONLY, PromotionType.HANDBILL));
        // A LinkedHashMap keeps insertion order, which is why the query carries sort=priority,desc
        // before sort=expireAt,asc.
        LinkedHashMap<SortField, SortOrder> sort = new LinkedHashMap<>();
        sort.put(SortField.PRIORITY, SortOrder.DESCENDING);
        sort.put(SortField.EXPIRE_AT, SortOrder.ASCENDING);
        query.setSortFields(sort);
        query.setLimit(2);
        query.setPage(2);
        query.setIncludeMeta(true);
        PromotionListResponse page = (PromotionListResponse) run(Promotions.getPromotions(query));
        assertEquals(1, page.getData().size());
        assertEquals("OLD", page.getData().get(0).getCode());
        assertEquals(PromotionStatus.REDEEMED, page.getData().get(0).getPromotionStatus());
        assertEquals(2, page.getMeta().getTotalPages());
        assertEquals(3, page.getMeta().getTotalCount());
        // Lists join with commas, each sort field becomes its own sort parameter, and the
        // parameters come in the order shown.
        assertEquals("status=ASSIGNED,REDEEMED&type=GENERAL,MEMBERS_ONLY,HANDBILL&limit=2&page=2&includeMeta=true&sort=priority,desc&sort=expireAt,asc",
                listQueries().get(0));

        // getDefaultPromotions asks for page 1 of up to 100 without meta, so all three come back
        // and getMeta is null.
        PromotionListResponse all = (PromotionListResponse) run(Promotions.getDefaultPromotions());
        assertEquals(3, all.getData().size());
        assertNull("no meta unless asked", all.getMeta());
        assertEquals("limit=100&page=1&includeMeta=false", listQueries().get(1));
    }

    @Test
    public void getsOnePromotionByCodeOrUuid() throws Exception {
        // Items are fetched by GET with the key type and value as path segments, so they appear in
        // the request log without a body.
        Promotion byCode = ((PromotionItemResponse) run(Promotions.getPromotionByCode("SPRING10"))).getData();
        assertEquals(SPRING, byCode.getUuid());
        // The wire value 2_FOR_1 maps to the enum constant TWO_FOR_ONE.
        assertEquals(DiscountType.TWO_FOR_ONE, byCode.getDiscountTypeEnum());
        // expireAt is parsed as a UTC instant, and getTime gives its milliseconds since the epoch.
        assertEquals(1814399999000L, byCode.getExpireAt().getTime());
        assertEquals(PromotionType.MEMBERS_ONLY, ((PromotionItemResponse) run(Promotions.getPromotionByUuid(VIP))).getData().getPromotionType());
        assertEquals(Arrays.asList("/v4/promotions/promotion/get-item-for-client/code/SPRING10",
                "/v4/promotions/promotion/get-item-for-client/uuid/" + VIP), requests("GET", "/v4/promotions/promotion/get-item"));
    }

    @Test
    public void assignsVouchersOnceAndGetOrAssignGivesTheSameCode() throws Exception {
        // The first assign takes the pool's first code, and get-or-assign then returns that same
        // code instead of WELCOME-2.
        assertEquals("WELCOME-1", ((AssignResponse) run(Promotions.assignVoucher(POOL))).getMessage());
        assertEquals("WELCOME-1", ((AssignResponse) run(Promotions.getOrAssignVoucher(POOL))).getMessage());
        // Only one voucher is held, and it is ASSIGNED to the current session id.
        List<Voucher> assigned = ((app.promotions.model.VoucherListResponse) run(Promotions.getAssignedVouchers())).getData();
        assertEquals(1, assigned.size());
        assertEquals(VoucherStatus.ASSIGNED, assigned.get(0).getVoucherStatus());
        assertEquals(SessionFacade.getSessionId(), assigned.get(0).getClientUuid());
        // Both calls POST the pool uuid together with the session id as clientUuid.
        assertEquals(Arrays.asList("/v4/vouchers/item/assign {\"poolUuid\":\"" + POOL + "\",\"clientUuid\":\"" + SessionFacade.getSessionId() + "\"}",
                "/v4/vouchers/item/get-or-assign {\"poolUuid\":\"" + POOL + "\",\"clientUuid\":\"" + SessionFacade.getSessionId() + "\"}"),
                requests("POST", "/v4/vouchers/"));
    }

    @Test
    public void unknownCodesAndPoolsEndInTheApiFailureOfTheErrorAnswer() throws Exception {
        // An error answer does not throw: run returns the ApiFailure, carrying the HTTP status and
        // the parsed error body.
        ApiFailure failure = (ApiFailure) run(Promotions.activateByCode("NOSUCHCODE"));
        assertEquals(ErrorType.HTTP_ERROR, failure.type);
        assertEquals(404, failure.getStatusCode());
        assertEquals("promotion not found", failure.getErrorBody().getMessage());
        assertEquals(404, ((ApiFailure) run(Promotions.getPromotionByCode("NOSUCHCODE"))).getStatusCode());
        // Unknown codes and pools also give 404 on the item and voucher paths.
        assertEquals(404, ((ApiFailure) run(Promotions.assignVoucher("no-such-pool"))).getStatusCode());
        // The failed activation left no promotion ACTIVE.
        assertEquals(Arrays.asList(), codesOrUuids(PromotionStatus.ACTIVE, false));
    }

    /** The codes (or uuids) of the client's promotions of this status, listed through the facade. */
    static List<String> codesOrUuids(PromotionStatus status, boolean uuids) throws InterruptedException {
        // Only the status filter is set; the rest of the query keeps its defaults.
        PromotionQuery query = new PromotionQuery();
        query.setStatuses(Arrays.asList(status));
        List<String> found = new ArrayList<>();
        for (Promotion p : ((PromotionListResponse) run(Promotions.getPromotions(query))).getData()) found.add(uuids ? p.getUuid() : p.getCode());
        return found;
    }

    /** "path body" of the requests of this method whose path starts with the prefix. */
    static List<String> requests(String method, String prefix) {
        // Requests are read in arrival order. The body follows the path after a space only when it
        // is non-empty, so GET requests appear as bare paths.
        List<String> found = new ArrayList<>();
        for (StandInServer.Request r : SdkTestSupport.server.received())
            if (r.method.equals(method) && r.path.startsWith(prefix)) found.add(r.path + (r.body.isEmpty() ? "" : " " + r.body));
        return found;
    }

    /** The query strings of the promotion lists asked for. */
    static List<String> listQueries() {
        List<String> found = new ArrayList<>();
        // Matches by path ending only, whatever the method, and keeps the raw query string of each
        // list call in order.
        for (StandInServer.Request r : SdkTestSupport.server.received()) if (r.path.endsWith("/get-for-client")) found.add(r.query);
        return found;
    }
}
