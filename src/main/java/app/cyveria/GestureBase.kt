/*
 * A base for gesture recognizers. Subclasses receive events through onTouchEvent and drive the
 * state with begin, fail and end, while hooks report ending, cancelling, resetting and enable
 * changes.
 */
package app.cyveria

import android.view.MotionEvent

/**
 * A gesture recognizer's state machine: undetermined, then began, then ended, failed or cancelled.
 * Touch events reach [onTouchEvent] only while enabled and not yet finished; [reset] makes it
 * undetermined again.
 */
abstract class GestureBase<T : GestureBase<T>> {

    private var state = STATE_UNDETERMINED

    var isEnabled = true
        set(value) {
            field = value
            // Only the hook is called here; disabling does not cancel a gesture that has begun
            // until refreshState runs.
            onEnabledChanged(value)
        }

    fun getState(): Int = state

    fun handle(event: MotionEvent) {
        if (isEnabled && (state == STATE_UNDETERMINED || state == STATE_BEGAN)) onTouchEvent(event)
    }

    fun begin() {
        // Each transition checks its source state, so calls out of order are ignored. For example,
        // end before begin does nothing, and begin after fail leaves the gesture failed.
        if (state == STATE_UNDETERMINED) state = STATE_BEGAN
    }

    fun fail() {
        if (state == STATE_UNDETERMINED || state == STATE_BEGAN) state = STATE_FAILED
    }

    fun end() {
        if (state == STATE_BEGAN) {
            state = STATE_END
            onEnd()
        }
    }

    /** A gesture in progress is cancelled once it is disabled. */
    fun refreshState() {
        if (!isEnabled && state == STATE_BEGAN) {
            state = STATE_CANCELLED
            onCancel()
        }
    }

    fun reset() {
        // onReset runs while the old state is still visible through getState.
        onReset()
        state = STATE_UNDETERMINED
    }

    protected open fun onTouchEvent(event: MotionEvent) {}

    protected open fun onReset() {}

    protected open fun onEnabledChanged(enabled: Boolean) {}

    protected open fun onCancel() {}

    protected open fun onEnd() {}

    companion object {
        const val STATE_UNDETERMINED = 0
        const val STATE_FAILED = 1
        const val STATE_BEGAN = 2
        const val STATE_CANCELLED = 3
        const val STATE_END = 4
    }
}
