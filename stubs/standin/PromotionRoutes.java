/*
 * Stand-in for the engagement SDK's promotions and vouchers backend (v4/promotions/promotion/...,
 * v4/vouchers/item/...), routed on StandInServer next to BackendRoutes, whose tokens name the
 * client. State lives in memory, seeded from a scenario: the promotions each client sees, with the
 * status that client's activations and deactivations set, and voucher pools that hand out each
 * code once. The assign calls answer the voucher's code in message (the text field the SDK reads)
 * and the voucher in data.
 */
package standin;

import static standin.BackendRoutes.error;
import static standin.BackendRoutes.ok;
import static standin.BackendRoutes.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PromotionRoutes {

    /** The seeded promotions, as the API gives them; their status is the one before a client acts. */
    public final List<JsonObject> promotions = new ArrayList<>();
    /** Client uuid -> promotion uuid -> the status that client's calls set. */
    public final Map<String, Map<String, String>> statuses = new HashMap<>();
    /** Pool uuid -> its codes not handed out yet, in order. */
    public final Map<String, Deque<String>> pools = new HashMap<>();
    /** Every voucher handed out. */
    public final List<JsonObject> vouchers = new ArrayList<>();
    final BackendRoutes backend;
    final String createdAt = BackendRoutes.iso(System.currentTimeMillis());

    /** The start's hook; seed: {"promotions":[{"uuid","code","type","status",...}], "voucherPools":{"pool uuid":["CODE",...]}}. */
    public static PromotionRoutes register(StandInServer server, String seedJson) {
        JsonObject seed = seedJson == null ? new JsonObject() : JsonParser.parseString(seedJson).getAsJsonObject();
        PromotionRoutes routes = new PromotionRoutes(server, BackendRoutes.registered);
        if (seed.has("promotions")) for (JsonElement promotion : seed.getAsJsonArray("promotions")) routes.promotions.add(promotion.getAsJsonObject());
        if (seed.has("voucherPools")) for (Map.Entry<String, JsonElement> pool : seed.getAsJsonObject("voucherPools").entrySet()) {
            Deque<String> codes = new ArrayDeque<>();
            for (JsonElement code : pool.getValue().getAsJsonArray()) codes.add(code.getAsString());
            routes.pools.put(pool.getKey(), codes);
        }
        return routes;
    }

    public PromotionRoutes(StandInServer server, BackendRoutes backend) {
        this.backend = backend;
        server.route(null, "/v4/promotions/promotion/", this::promotions).route(null, "/v4/vouchers/item/", this::vouchers);
    }

    private synchronized StandInServer.Response promotions(StandInServer.Request r) {
        String client = client(r);
        if (client == null) return error(401, "Unauthorized", "invalid or expired token", r);
        String call = r.path.substring("/v4/promotions/promotion/".length());
        if (r.method.equals("GET") && call.equals("get-for-client")) return list(client, r);
        if (r.method.equals("GET") && call.startsWith("get-item-for-client/")) {
            String[] key = call.substring("get-item-for-client/".length()).split("/", 2);
            JsonObject promotion = key.length < 2 ? null : find(key[0], key[1]);
            if (promotion == null) return error(404, "Not Found", "promotion not found", r);
            return ok("{\"data\":" + view(client, promotion) + "}");
        }
        if (!r.method.equals("POST") || !Arrays.asList("activate", "deactivate", "batch-activate", "batch-deactivate").contains(call)) return null;
        JsonElement body = JsonParser.parseString(r.body);
        JsonArray items = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
        if (!body.isJsonArray()) items.add(body);
        List<String> found = new ArrayList<>();
        for (JsonElement item : items) {
            JsonObject promotion = find(text(item.getAsJsonObject(), "key"), text(item.getAsJsonObject(), "value"));
            if (promotion == null) return error(404, "Not Found", "promotion not found", r);
            found.add(text(promotion, "uuid"));
        }
        for (String uuid : found) statuses.computeIfAbsent(client, c -> new HashMap<>()).put(uuid, call.endsWith("deactivate") ? "ASSIGNED" : "ACTIVE");
        return ok("{}");
    }

    /** The client's promotions of the statuses and types asked for, sorted by each "field,order", one page of them. */
    private StandInServer.Response list(String client, StandInServer.Request r) {
        Map<String, List<String>> query = query(r.query);
        List<String> status = query.containsKey("status") ? Arrays.asList(query.get("status").get(0).split(",")) : null;
        List<String> type = query.containsKey("type") ? Arrays.asList(query.get("type").get(0).split(",")) : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject promotion : promotions) {
            JsonObject seen = view(client, promotion);
            if ((status == null || status.contains(text(seen, "status"))) && (type == null || type.contains(text(seen, "type")))) found.add(seen);
        }
        Comparator<JsonObject> order = (a, b) -> 0;
        for (String sort : query.getOrDefault("sort", List.of())) {
            String[] field = sort.split(",");
            Comparator<JsonObject> byField = Comparator.comparing(p -> p.get(field[0]), PromotionRoutes::compare);
            order = order.thenComparing(field.length > 1 && field[1].equalsIgnoreCase("desc") ? byField.reversed() : byField);
        }
        found.sort(order);
        int limit = Integer.parseInt(query.getOrDefault("limit", List.of("100")).get(0));
        int page = Integer.parseInt(query.getOrDefault("page", List.of("1")).get(0));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i >= 0 && i < Math.min(found.size(), page * limit); i++) data.add(found.get(i));
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        if (Boolean.parseBoolean(query.getOrDefault("includeMeta", List.of("false")).get(0))) {
            JsonObject meta = new JsonObject();
            meta.addProperty("limit", limit);
            meta.addProperty("totalPages", (found.size() + limit - 1) / limit);
            meta.addProperty("totalCount", found.size());
            meta.addProperty("page", page);
            meta.addProperty("code", 200);
            answer.add("meta", meta);
        }
        return ok(answer.toString());
    }

    private synchronized StandInServer.Response vouchers(StandInServer.Request r) {
        String client = client(r);
        if (client == null) return error(401, "Unauthorized", "invalid or expired token", r);
        String call = r.path.substring("/v4/vouchers/item/".length());
        if (r.method.equals("GET") && call.equals("get-assigned")) {
            JsonArray data = new JsonArray();
            for (JsonObject voucher : vouchers) if (client.equals(text(voucher, "clientUuid"))) data.add(voucher);
            return ok("{\"data\":" + data + "}");
        }
        if (!r.method.equals("POST") || !(call.equals("assign") || call.equals("get-or-assign"))) return null;
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        String pool = text(body, "poolUuid"), owner = text(body, "clientUuid");
        Deque<String> codes = pools.get(pool);
        if (codes == null) return error(404, "Not Found", "voucher pool not found", r);
        if (call.equals("get-or-assign"))
            for (JsonObject voucher : vouchers)
                if (pool.equals(text(voucher, "poolUuid")) && owner != null && owner.equals(text(voucher, "clientUuid"))) return assigned(voucher);
        if (codes.isEmpty()) return error(409, "Conflict", "no voucher left in pool", r);
        JsonObject voucher = new JsonObject();
        voucher.addProperty("code", codes.poll());
        voucher.addProperty("poolUuid", pool);
        voucher.addProperty("status", "ASSIGNED");
        voucher.addProperty("clientUuid", owner);
        voucher.addProperty("assignedAt", BackendRoutes.iso(System.currentTimeMillis()));
        voucher.addProperty("createdAt", createdAt);
        voucher.addProperty("updatedAt", text(voucher, "assignedAt"));
        vouchers.add(voucher);
        return assigned(voucher);
    }

    private static StandInServer.Response assigned(JsonObject voucher) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", text(voucher, "code"));
        answer.add("data", voucher);
        return ok(answer.toString());
    }

    /** The promotion whose "code" or "uuid" (the key) is the value. */
    private JsonObject find(String key, String value) {
        for (JsonObject promotion : promotions)
            if (("code".equals(key) || "uuid".equals(key)) && value != null && value.equals(text(promotion, key))) return promotion;
        return null;
    }

    /** The promotion as this client sees it: with the status its calls set. */
    private JsonObject view(String client, JsonObject promotion) {
        JsonObject seen = promotion.deepCopy();
        String status = statuses.getOrDefault(client, Collections.emptyMap()).get(text(promotion, "uuid"));
        if (status != null) seen.addProperty("status", status);
        return seen;
    }

    /** The client uuid of the bearer token's session, or null when it is unknown or expired. */
    private String client(StandInServer.Request r) {
        BackendRoutes.Session session = backend == null ? null : backend.session(r);
        return session == null ? null : session.uuid;
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> query = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.computeIfAbsent(kv[0], k -> new ArrayList<>()).add(kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return query;
    }

    /** Numbers by value, other values by their text; missing ones last. */
    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || a.isJsonNull()) return b == null || b.isJsonNull() ? 0 : 1;
        if (b == null || b.isJsonNull()) return -1;
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.isJsonPrimitive() && b.getAsJsonPrimitive().isNumber())
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        return a.getAsString().compareTo(b.getAsString());
    }
}
