/*
 * Recognizes a press held in place: the first touch event records the start point, begins the
 * gesture and starts a timer that ends it after 800 ms. While the gesture has begun, each event is
 * checked for travel past the slop in the configured directions, and that check runs only when the
 * most pointers seen equals the required count. Lifting the last pointer ends the gesture if it
 * did not move too far. One shared handler holds the pending timeout, and start, cancel, end and
 * slop failure each clear it.
 */
package app.cyveria

import android.os.Handler
import android.view.MotionEvent

class PressGestureHandler : GestureBase<PressGestureHandler>() {

    private var startX = 0F
    private var startY = 0F
    private var maxPointers = 0
    private var requiredPointers = 1
    /**
     * Bit mask of DIRECTION_* flags; moving past the slop along any set direction fails the
     * gesture.
     */
    private var directions = DIRECTION_RIGHT

    /**
     * Inside the lambda `this` is the handler instance, so the timeout ends this gesture.
     */
    private val longPressRunnable: Runnable = Runnable {
        onLongPressTimeout(this)
    }
    private var handler: Handler? = null

    /**
     * Milliseconds a still press lasts before it ends on its own.
     */
    private val longPressDelay = 800L
    /**
     * Distance in raw screen pixels, compared on each axis separately.
     */
    private val moveSlop = 160L

    fun setDirections(value: Int) {
        directions = value
    }

    fun setRequiredPointers(value: Int) {
        requiredPointers = value
    }

    fun startPress(event: MotionEvent) {
        startX = event.rawX
        startY = event.rawY
        begin()
        maxPointers = 1
        // The handler is created on the first start; on later starts its earlier callbacks are
        // cleared, so only one timeout is pending.
        val handler = this.handler
        if (handler == null) {
            this.handler = Handler()
        } else {
            handler.removeCallbacksAndMessages(null)
        }
        this.handler!!.postDelayed(longPressRunnable, longPressDelay)
    }

    override fun onTouchEvent(event: MotionEvent) {
        // The state is read once, so the event that starts the press is not also checked for
        // movement in this same call.
        val currentState = getState()
        if (currentState == STATE_UNDETERMINED) {
            startPress(event)
        }
        if (currentState == STATE_BEGAN) {
            // This runs before maxPointers grows, so a newly added pointer is counted from the
            // next event on.
            isMovedBeyondSlop(event)
            if (event.pointerCount > maxPointers) {
                maxPointers = event.pointerCount
            }

            // ACTION_UP arrives only when the last pointer lifts.
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                onPointerUp(event)
            }
        }
    }

    fun isMovedBeyondSlop(event: MotionEvent): Boolean {
        // With any other pointer count, movement is ignored and false is returned.
        if (maxPointers == requiredPointers) {
            val isLeft = (directions and DIRECTION_LEFT) != 0
            val isRight = (directions and DIRECTION_RIGHT) != 0
            val isUp = (directions and DIRECTION_UP) != 0
            val isDown = (directions and DIRECTION_DOWN) != 0
            // Start minus current: moving right from x=100 to x=300 gives dx=-200, which is past
            // -160 and fails a press whose mask has DIRECTION_RIGHT.
            val dx = startX - event.rawX
            val dy = startY - event.rawY
            var movedBeyondSlop = false
            if (isLeft && dx > moveSlop) {
                movedBeyondSlop = true
            } else if (isRight && dx < -moveSlop) {
                movedBeyondSlop = true
            } else if (isUp && dy > moveSlop) {
                movedBeyondSlop = true
            } else if (isDown && dy < -moveSlop) {
                movedBeyondSlop = true
            }
            if (movedBeyondSlop) {
                handler!!.removeCallbacksAndMessages(null)
                fail()
            }
            return movedBeyondSlop
        } else {
            return false
        }
    }

    fun onPointerUp(event: MotionEvent) {
        val movedBeyondSlop = isMovedBeyondSlop(event)
        if (!movedBeyondSlop) {
            end()
        }
    }

    private fun onLongPressTimeout(context: PressGestureHandler) {
        context.end()
    }

    /**
     * Pointer count and directions go back to 1 and right, so set them again after each reset.
     */
    override fun onReset() {
        super.onReset()
        requiredPointers = 1
        directions = DIRECTION_RIGHT
    }

    override fun onEnabledChanged(enabled: Boolean) {
        super.onEnabledChanged(enabled)
        refreshState()
    }

    /**
     * Drops the pending timeout so it cannot end the gesture later.
     */
    override fun onCancel() {
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onEnd() {
        handler?.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val DIRECTION_RIGHT = 1
        private const val DIRECTION_LEFT = 2
        private const val DIRECTION_UP = 4
        private const val DIRECTION_DOWN = 8
    }
}
