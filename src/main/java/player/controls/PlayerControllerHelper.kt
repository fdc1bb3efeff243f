/*
 * Turns the controls' hide callbacks of a StyledPlayerView off or on. When hide is true it calls
 * removeHideCallbacks on the controller's layout manager; otherwise it calls resetHideCallbacks.
 * Any exception from the lookups or calls is caught, and the method then returns without effect.
 */
package player.controls

import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.google.android.exoplayer2.ui.StyledPlayerView

internal object PlayerControllerHelper {
    fun toggleHideCallbacks(playerView: StyledPlayerView, hide: Boolean) {
        try {
            // The controller and its layout manager are not exposed, so they are reached via reflection
            val controller =
                StyledPlayerView::class.java.getDeclaredField("controller").apply { isAccessible = true }
                    .get(playerView) as? StyledPlayerControlView
            // The class is looked up by name because getMethod needs it to find the two callback
            // methods.
            val visibilityHelper =
                Class.forName("com.google.android.exoplayer2.ui.StyledPlayerControlViewLayoutManager")
            val field = StyledPlayerControlView::class.java.getDeclaredField("controlViewLayoutManager").apply { isAccessible = true }
            val helper = field.get(controller)

            if (hide)
                visibilityHelper.getMethod("removeHideCallbacks").apply { isAccessible = true }.invoke(helper)
            else
                visibilityHelper.getMethod("resetHideCallbacks").apply { isAccessible = true }.invoke(helper)

        } catch (e: Exception) {
        }
    }
}
