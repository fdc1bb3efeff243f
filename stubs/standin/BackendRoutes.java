/*
 * Stand-in for the engagement SDK's REST backend (events, server time, sign-in and the client
 * account), routed on StandInServer. State lives in memory: the event batches it accepted, its own
 * clock, the API keys it knows, accounts and the tokens it issued. Sign-in is a plain stand-in:
 * it accepts the credentials registered with it and issues tokens that expire after tokenTtl s.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public final class BackendRoutes {

    /** A customer account; profile holds what the account calls stored. */
    public static final class Account {
        public final String key;
        public String password;
        public final JsonObject profile = new JsonObject();

        Account(String key, String password) {
            this.key = key;
            this.password = password;
        }
    }

    static final class Session {
        final String uuid;
        final Account account;
        final long expiration;

        Session(String uuid, Account account, long expiration) {
            this.uuid = uuid;
            this.account = account;
            this.expiration = expiration;
        }
    }

    public final Set<String> apiKeys = new HashSet<>();
    /** Each accepted batch of events, as the JSON array received. */
    public final List<JsonArray> batches = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Seconds a token lives; the server clock runs clockOffsetMillis ahead of this machine's. */
    public long tokenTtl = 3600;
    public long clockOffsetMillis;

    /** The app's own key (values/strings_sdk.xml), known when no seed names others. */
    public static final String APP_API_KEY = "renrevel-sdk-key";
    /** The routes the start registered, for its reports. */
    public static BackendRoutes registered;

    /** The start's hook; seed: {"apiKeys":[...], "tokenTtl":s, "clockOffsetMillis":ms}, all optional. */
    public static BackendRoutes register(StandInServer server, String seedJson) {
        JsonObject seed = seedJson == null ? new JsonObject() : JsonParser.parseString(seedJson).getAsJsonObject();
        BackendRoutes routes = new BackendRoutes(server);
        if (seed.has("apiKeys")) for (JsonElement key : seed.getAsJsonArray("apiKeys")) routes.apiKeys.add(key.getAsString());
        else routes.apiKeys.add(APP_API_KEY);
        if (seed.has("tokenTtl")) routes.tokenTtl = seed.get("tokenTtl").getAsLong();
        if (seed.has("clockOffsetMillis")) routes.clockOffsetMillis = seed.get("clockOffsetMillis").getAsLong();
        return registered = routes;
    }

    public BackendRoutes(StandInServer server) {
        server.route("POST", "/v4/events/batch", this::events)
                .route("GET", "/v4/server/time", r -> ok("{\"serverTime\":\"" + iso(now()) + "\"}"))
                .route("POST", "/sauth/v3/auth/", this::auth)
                .route("POST", "/v4/auth/login/client/", this::auth)
                .route(null, "/v4/client/", this::account);
    }

    private long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** A batch from a client with a valid token is kept. */
    private synchronized StandInServer.Response events(StandInServer.Request r) {
        if (session(r) == null) return error(401, "Unauthorized", "invalid or expired token", r);
        batches.add(JsonParser.parseString(r.body).getAsJsonArray());
        return ok("{}");
    }

    private synchronized StandInServer.Response auth(StandInServer.Request r) {
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        if (!apiKeys.contains(text(body, "apiKey"))) return error(401, "Unauthorized", "unknown api key", r);
        String path = r.path;
        if (path.endsWith("/refresh/client")) {
            Session current = session(r);
            if (current == null) return error(401, "Unauthorized", "invalid or expired token", r);
            return ok(issue(current.uuid, current.account, current.account == null ? "anonymous_client" : "client", "IXLERA", null));
        }
        if (path.endsWith("/anonymous")) return ok(issue(text(body, "uuid"), null, "anonymous_client", null, null));
        String provider = path.contains("facebook") ? "FACEBOOK" : path.contains("oauth") ? "OAUTH" : text(body, "identityProvider");
        String secret = text(body, "IXLERA".equals(provider) ? "email" : path.contains("facebook") ? "facebookToken"
                : path.contains("oauth") ? "accessToken" : "identityProviderToken");
        String key = provider + ":" + secret;
        Account account = accounts.get(key);
        if (account != null && "IXLERA".equals(provider) && !account.password.equals(text(body, "password")))
            return error(403, "Forbidden", "invalid credentials", r);
        boolean conditional = path.endsWith("/conditional");
        if (account == null && (conditional || path.endsWith("/no-registration"))) {
            if (!conditional) return error(404, "Not Found", "no account", r);
            return ok("{\"resultCode\":\"REGISTRATION_REQUIRED\"}");
        }
        if (account == null) {
            account = new Account(key, text(body, "password"));
            account.profile.addProperty("uuid", text(body, "uuid"));
            if ("IXLERA".equals(provider)) account.profile.addProperty("email", secret);
            accounts.put(key, account);
        }
        JsonObject session = JsonParser.parseString(issue(text(body, "uuid"), account, "client", provider, text(body, "customId"))).getAsJsonObject();
        if (conditional) {
            session.addProperty("resultCode", "SUCCESS");
            session.add("customer", account.profile);
        }
        return ok(session.toString());
    }

    /** Calls on the signed-in client's own account; the bearer token names it. */
    private synchronized StandInServer.Response account(StandInServer.Request r) {
        Session session = session(r);
        if (session == null) return error(401, "Unauthorized", "invalid or expired token", r);
        String call = r.path.substring("/v4/client/".length());
        if (call.endsWith("/push-token")) call = "push-token";
        JsonObject body = r.body.isEmpty() ? new JsonObject() : JsonParser.parseString(r.body).getAsJsonObject();
        if (call.equals("register")) {
            Account account = new Account("IXLERA:" + text(body, "login"), text(body, "password"));
            account.profile.addProperty("email", text(body, "email"));
            account.profile.addProperty("uuid", session.uuid);
            accounts.put(account.key, account);
            return ok("{}");
        }
        Account account = session.account;
        if (call.equals("push-token")) {
            if (account != null) account.profile.add("pushToken", body);
            return ok("{}");
        }
        if (account == null) return error(403, "Forbidden", "anonymous client", r);
        if (call.equals("customer")) return ok(account.profile.toString());
        if (call.equals("profile")) {
            for (Map.Entry<String, JsonElement> e : body.entrySet())
                if (!e.getKey().equals("identity") && !e.getKey().equals("deviceInfo")) account.profile.add(e.getKey(), e.getValue());
            return ok("{}");
        }
        String password = text(body, call.equals("password") ? "currentPassword" : "password");
        if ((call.equals("password") || call.equals("delete")) && !account.password.equals(password))
            return error(403, "Forbidden", "invalid credentials", r);
        if (call.equals("password")) {
            account.password = text(body, "newPassword");
        } else if (call.startsWith("delete")) {
            accounts.remove(account.key);
            sessions.values().removeIf(s -> s.account == account);
        } else {
            account.profile.add(call, body);
        }
        return ok("{}");
    }

    private String issue(String uuid, Account account, String realm, String origin, String customId) {
        String payload = "{\"customId\":" + new Gson().toJson(customId) + "}";
        String token = "e30." + Base64.getEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8))
                + "." + UUID.randomUUID().toString().replace("-", "");
        long expiration = now() / 1000 + tokenTtl;
        sessions.put(token, new Session(uuid, account, expiration));
        JsonObject json = new JsonObject();
        json.addProperty("token", token);
        json.addProperty("expiration", expiration);
        json.addProperty("realm", realm);
        json.addProperty("origin", origin);
        json.addProperty("customId", customId);
        return json.toString();
    }

    /** The bearer token's session, or null when it is unknown or expired. */
    Session session(StandInServer.Request r) {
        String auth = r.header("Authorization");
        Session session = auth == null ? null : sessions.get(auth.replace("Bearer ", ""));
        return session != null && session.expiration > now() / 1000 ? session : null;
    }

    static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static StandInServer.Response ok(String json) {
        return StandInServer.Response.json(200, json);
    }

    /** An error answer in the API's form, which the SDK reads into ApiFailure's ErrorBody. */
    static StandInServer.Response error(int status, String error, String message, StandInServer.Request r) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("error", error);
        json.addProperty("message", message);
        json.addProperty("path", r.path);
        json.addProperty("errorCode", error.toUpperCase(Locale.ROOT).replace(' ', '_'));
        return StandInServer.Response.json(status, json.toString());
    }
}
