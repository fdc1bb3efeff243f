/*
 * Typed readers for React Native bridge maps that do not throw for an absent key. Each one checks
 * hasKey first and also catches NoSuchKeyException, then falls back to false, null or -1. The Int
 * and Long readers read a double and truncate it. The boolean-or-null and int-string readers read
 * an Int.
 */
package app.playback.media

import android.graphics.Color
import com.facebook.react.bridge.NoSuchKeyException
import com.facebook.react.bridge.ReadableMap

internal fun ReadableMap.readBoolean(key: String): Boolean =
    if (hasKey(key)) {
        try {
            getBoolean(key)
        } catch (e: NoSuchKeyException) {
            false
        }
    } else {
        false
    }

/**
 * A blank string gives null, but an unparsable color gives Color.TRANSPARENT. Short forms such as
 * "#abc" are expanded to "#aabbcc" first, because parseColor accepts only six- or eight-digit hex.
 */
internal fun ReadableMap.readColor(colorKey: String): Int? =
    if (hasKey(colorKey)) {
        val colorString = getString(colorKey)
        if (colorString.isNullOrBlank()) {
            null
        } else {
            try {
                Color.parseColor(colorString.expandShortHex())
            } catch (e: IllegalArgumentException) {
                Color.TRANSPARENT
            }
        }
    } else {
        null
    }

internal fun ReadableMap.readIntOrNull(key: String): Int? =
    if (hasKey(key)) {
        try {
            // Reading a double lets fractional values through, and toInt truncates toward zero, so
            // 2.9 gives 2.
            getDouble(key).toInt()
        } catch (e: NoSuchKeyException) {
            null
        }
    } else {
        null
    }

internal fun ReadableMap.readLongOrNull(key: String): Long? =
    if (hasKey(key)) {
        try {
            getDouble(key).toLong()
        } catch (e: NoSuchKeyException) {
            null
        }
    } else {
        null
    }

internal fun ReadableMap.readBooleanOrNull(key: String): Boolean? =
    if (hasKey(key)) {
        try {
            // The number is read as a flag: any nonzero value, such as 2, gives true.
            getInt(key) != 0
        } catch (e: NoSuchKeyException) {
            null
        }
    } else {
        null
    }

internal fun ReadableMap.readIntStringOrNull(key: String): String? =
    if (hasKey(key)) {
        try {
            getInt(key).toString()
        } catch (e: NoSuchKeyException) {
            null
        }
    } else {
        null
    }

/**
 * Returns -1 both when the key is absent and when reading fails.
 */
internal fun ReadableMap.readIntOrDefault(key: String): Int =
    if (hasKey(key)) {
        try {
            getInt(key)
        } catch (e: NoSuchKeyException) {
            -1
        }
    } else {
        -1
    }

internal fun ReadableMap.readStringOrNull(key: String): String? =
    if (hasKey(key)) {
        try {
            getString(key)
        } catch (e: NoSuchKeyException) {
            null
        }
    } else {
        null
    }
