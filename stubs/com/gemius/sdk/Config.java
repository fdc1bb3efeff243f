/*
 * Stand-in for the Gemius SDK's Config. Instead of sending hits to the Gemius collectors, the SDK
 * stand-in keeps each audience and stream hit that it would send (sentHits) so that a run can print it.
 */
package com.gemius.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Config {
    private static final List<Map<String, Object>> SENT_HITS = Collections.synchronizedList(new ArrayList<>());
    private static String appInfo;
    private static boolean loggingEnabled;
    private static boolean userTrackingEnabled = true;

    public static void setAppInfo(String name, String version) {
        appInfo = name + "/" + version;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static boolean isUserTrackingEnabled() {
        return userTrackingEnabled;
    }

    public static void setUserTrackingEnabled(boolean enabled) {
        userTrackingEnabled = enabled;
    }

    /** The stand-in sets no cookies, so there are none to clear. */
    public static void clearTrackingCookies(Context context) {
    }

    /** Stand-in only: the hits sent so far, oldest first. */
    public static List<Map<String, Object>> sentHits() {
        return SENT_HITS;
    }

    /** Stand-in only: keeps a hit (kind, collector host, script identifier, then its data). */
    public static void send(String kind, String host, String scriptIdentifier, Map<String, Object> data) {
        Map<String, Object> hit = new LinkedHashMap<>();
        hit.put("hit", kind);
        hit.put("host", host);
        hit.put("script", scriptIdentifier);
        hit.put("app", appInfo);
        hit.putAll(data);
        SENT_HITS.add(hit);
        if (loggingEnabled) System.out.println("Gemius hit: " + hit);
    }
}
