/*
 * wrap encodes a string's UTF-8 bytes as Base64 on a single line. unwrap and decode do the same
 * reverse step, and decoded bytes that are not valid UTF-8 come back as replacement characters
 * rather than null.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text to and from Base64 (UTF-8). Reading gives null for null or malformed input.
 */
public final class Base64Util {

    public static String wrap(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String unwrap(String base64) {
        return decode(base64);
    }

    public static String decode(String base64) {
        if (base64 == null) return null;
        try {
            return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
