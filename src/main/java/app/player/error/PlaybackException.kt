/*
 * Carries one reported error: its ErrorCode, whether it is fatal, whether it was first reported as
 * non-fatal, an optional media position and the original cause. The exception message is the
 * code's string form.
 */
package app.player.error

import java.util.Objects

class PlaybackException
(private val errorCode: ErrorCode,
 private val isFatal: Boolean,
 private val wasNonfatal: Boolean = false,
 private val mediaOffsetMs: Long? = null,
 override val cause: Throwable? = null)
    : Exception(errorCode.toString(), cause) {

    fun getErrorCode(): ErrorCode {
        return errorCode
    }

    fun getWasNonfatal(): Boolean {
        return wasNonfatal
    }

    fun isFatal(): Boolean {
        return isFatal
    }

    // The cause is compared by reference, so two reports with separate but equal causes are
    // unequal. This stays consistent with hashCode, because equal reports share the same cause
    // object.
    override fun equals(other: Any?): Boolean {
        return other is PlaybackException
                && errorCode == other.errorCode
                && isFatal == other.isFatal
                && wasNonfatal == other.wasNonfatal
                && mediaOffsetMs == other.mediaOffsetMs
                && cause === other.cause
    }

    override fun hashCode(): Int {
        return Objects.hash(errorCode, isFatal, wasNonfatal, mediaOffsetMs, cause)
    }
}
