package app.preview.stripe

// Turns a binarySearch result into an index, mapping a miss to its insertion point.
fun Int.insertionPoint() = decodeIndex(this)

/**
 * A miss comes back as -(insertionPoint + 1), e.g. -3 maps to 2.
 */
private fun decodeIndex(index: Int): Int {
    return if (index < 0) -(index + 1) else index
}
