package app.playback.media

// Converts a "<n>rem" value to pixels, taking 1rem as 16px.
internal fun String.remToPixels(): Int? {
    // The string must contain "rem". E.g. "1.5rem" -> 1.5 * 16 = 24, and a non-numeric prefix
    // gives null.
    return this.substring(0, indexOf("rem"))
        .toFloatOrNull()
        ?.let { it * 16 }
        ?.toInt()
}

// Expands a short "#rgb" color to "#rrggbb".
internal fun String.expandShortHex(): String {
    // Only a four-character string is treated as "#rgb", e.g. "#abc" -> "#aabbcc". Anything else,
    // including "#rrggbb", passes through unchanged.
    if (length != 4) {
        return this
    } else {
        return StringBuilder("#").apply {
            this@expandShortHex.substring(1).forEach {
                append(it)
                append(it)
            }
        }.toString()
    }
}
