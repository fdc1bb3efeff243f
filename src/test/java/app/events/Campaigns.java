/*
 * Builds campaign JSON by concatenating strings and parsing them with Gson. Pages go into a
 * walkthrough or a banner, and a banner can be wrapped in a backend message. Tests hand these
 * objects to the campaign routes or turn them into model classes with parse, then read the queued
 * analytics events back through tracked. The builders return mutable JsonObjects, so withoutClose
 * changes the very page it is given.
 */
package app.events;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import app.sdk.ShadowJobs;
import tracking.AnalyticsEvent;

/** Campaign JSON as the backend sends it, and what the messaging tests read back. */
public final class Campaigns {

    /**
     * A single Gson with default settings serves every parse.
     */
    public static final Gson GSON = new Gson();

    /** A valid page of that template; its header reads "Page <index>". */
    public static JsonObject page(String type, int index) {
        // type and index are pasted in unescaped, so type must not contain quotes. The index shows
        // up in the header, the description and the deep link, which tells pages apart.
        return JsonParser.parseString("{\"index\":" + index + ",\"type\":\"" + type + "\","
                + "\"image\":{\"url\":\"http://127.0.0.1:9/none.png\"},"
                + "\"header\":{\"text\":\"Page " + index + "\",\"alpha\":1,\"color\":\"#FFFFFF\",\"size\":20},"
                + "\"description\":{\"text\":\"About page " + index + "\",\"alpha\":0.5,\"color\":\"#FFFF00\",\"size\":14},"
                + "\"background\":{\"alpha\":1,\"color\":\"#0000FF\"},"
                + "\"button\":{\"text\":\"Go\",\"text_color\":\"#000000\",\"color\":\"#00FF00\",\"corner_radius\":4,\"is_enabled\":true},"
                + "\"close_button\":{\"alignment\":\"LEFT\",\"is_enabled\":true},"
                + "\"action\":{\"type\":\"DEEP_LINKING\",\"item\":\"renrevel://page/" + index + "\"}}").getAsJsonObject();
    }

    public static JsonObject withoutClose(JsonObject page) {
        // Edits the given page in place and returns it, so the caller's object loses its close
        // button too.
        page.getAsJsonObject("close_button").addProperty("is_enabled", false);
        return page;
    }

    public static JsonObject walkthrough(String id, boolean loop, JsonObject... pages) {
        // The id serves as both the walkthrough id and the campaign hash_id. Pages keep the order
        // in which they are given.
        JsonObject walkthrough = JsonParser.parseString("{\"id\":\"" + id + "\",\"is_loop_enabled\":" + loop
                + ",\"are_indicators_visible\":true,\"campaign\":{\"hash_id\":\"" + id
                + "\",\"title\":\"Tour\",\"type\":\"WALKTHROUGH\",\"variant_id\":3}}").getAsJsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject page : pages) list.add(page);
        walkthrough.add("pages", list);
        return walkthrough;
    }

    /** A banner (TemplateBanner JSON) shown on that trigger, hidden after timeout s (0: never). */
    public static JsonObject banner(String id, String trigger, int timeout, JsonObject page) {
        // is_enabled follows from timeout: a timeout of 0 gives auto-disappear off, and 5 gives it
        // on with timeout 5.
        JsonObject banner = JsonParser.parseString("{\"campaign\":{\"hash_id\":\"" + id + "\",\"title\":\"Banner " + id
                + "\",\"type\":\"BANNER\",\"variant_id\":1},\"trigger\":\"" + trigger + "\",\"auto_disappear\":{\"timeout\":"
                + timeout + ",\"is_enabled\":" + (timeout > 0) + "}}").getAsJsonObject();
        banner.add("page", page);
        return banner;
    }

    /** The banner as a backend message (the content of BannerPayload's data). */
    public static JsonObject message(String issuer, JsonObject banner) {
        // contentType and messageType are fixed and only the issuer varies, which lets tests send
        // banners from different issuers.
        JsonObject message = JsonParser.parseString("{\"issuer\":\"" + issuer
                + "\",\"contentType\":\"static-content\",\"messageType\":\"template-banner\"}").getAsJsonObject();
        message.add("content", banner);
        return message;
    }

    public static <T> T parse(JsonObject json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /** The tracked events waiting for upload whose action starts so, as "action slideIndex". */
    public static List<String> tracked(String prefix) {
        // Scans the whole upload queue in order. An event whose slideIndex is 2 becomes its
        // action, a space and 2; an event without slideIndex becomes just its action.
        List<String> events = new ArrayList<>();
        for (AnalyticsEvent event : ShadowJobs.queuedEvents())
            if (event.getAction().startsWith(prefix))
                events.add(event.getAction() + (event.getParams().containsKey("slideIndex") ? " " + event.getParams().get("slideIndex") : ""));
        return events;
    }
}
