/*
 * Builds a two-state color list: activated views use the active color and all others use the
 * inactive one.
 */
package app.ui

import android.content.res.ColorStateList
import androidx.annotation.ColorInt

object ColorStateListFactory {
    fun createStateColorList(
        @ColorInt activeColor: Int,
        @ColorInt inactiveColor: Int
    ): ColorStateList {
        // The first matching state set wins, and the empty set matches anything, so it must stay
        // last.
        val states = arrayOf(intArrayOf(android.R.attr.state_activated), intArrayOf())
        val colors = intArrayOf(
            activeColor,
            inactiveColor
        )
        return ColorStateList(states, colors)
    }
}
