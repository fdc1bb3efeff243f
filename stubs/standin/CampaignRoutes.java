/*
 * Stand-in for the SDK's campaign backend, routed on StandInServer: it holds, in memory, the
 * walkthrough and the banner messages that its seed gives, and serves them to every session that
 * asks (GET campaign-backend/campaign/get-walkthrough/{session}, .../ANDROID/get-banners/{session}).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class CampaignRoutes {

    /** The walkthrough (WalkthroughResponse JSON), or null when there is none. */
    public JsonObject walkthrough;
    /** The banner messages: issuer, contentType, messageType and the banner as content. */
    public final JsonArray banners = new JsonArray();

    /** The start's hook; seed: {"walkthrough": {...}, "banners": [message, ...]}, both optional. */
    public static CampaignRoutes register(StandInServer server, String seedJson) {
        JsonObject seed = seedJson == null ? new JsonObject() : JsonParser.parseString(seedJson).getAsJsonObject();
        CampaignRoutes routes = new CampaignRoutes();
        if (seed.has("walkthrough")) routes.walkthrough = seed.getAsJsonObject("walkthrough");
        if (seed.has("banners")) routes.banners.addAll(seed.getAsJsonArray("banners"));
        server.route("GET", "/campaign-backend/campaign/get-walkthrough/", r -> routes.walkthrough == null
                        ? StandInServer.Response.json(404, "{\"message\":\"no walkthrough\"}")
                        : BackendRoutes.ok(routes.walkthrough.toString()))
                .route("GET", "/campaign-backend/campaign/ANDROID/get-banners/", r -> BackendRoutes.ok(routes.payloads()));
        return routes;
    }

    /** Each message as the list's "data". */
    synchronized String payloads() {
        JsonArray list = new JsonArray();
        for (JsonElement message : banners) {
            JsonObject payload = new JsonObject();
            payload.add("data", message);
            list.add(payload);
        }
        return list.toString();
    }
}
