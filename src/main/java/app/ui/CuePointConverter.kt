package app.ui

import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableNativeArray

/**
 * Copies each int, in list order, into a new native array; an empty list gives an empty array.
 */
fun List<Int>.toWritableArray(): WritableArray {
    return WritableNativeArray().apply {
        // Inside apply, `this` is the new array, so the list is reached by its label.
        for (point in this@toWritableArray) {
            pushInt(point)
        }
    }
}
