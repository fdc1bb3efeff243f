/*
 * Iterates a ViewGroup's direct children by index, with removal through the iterator.
 */
package app.view.ext

import android.view.View
import android.view.ViewGroup

val ViewGroup.children: Sequence<View>
    get() {
        return object: Sequence<View> {
            override fun iterator(): Iterator<View> = childIterator()
        }
    }

fun ViewGroup.childIterator(): Iterator<View> {
    return object: MutableIterator<View> {
        var index = 0
        override fun next(): View = getChildAt(index++) ?: throw IndexOutOfBoundsException()
        override fun hasNext(): Boolean = index < childCount
        override fun remove() {
            // Stepping index back makes the following next() return the child that shifted into
            // the removed slot.
            removeViewAt(--index)
        }
    }
}
