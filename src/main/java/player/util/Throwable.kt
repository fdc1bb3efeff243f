/*
 * Searches an exception's whole tree for either one instance or one type. The tree is this
 * throwable, its cause chain and every suppressed exception, each checked recursively. The reified
 * overload forwards to the KClass form.
 */
package player.util

import kotlin.reflect.KClass

/**
 * Recursively checks if this [Throwable], any of its causes or any of its suppressed exceptions is the specified [cause].
 *
 * @param cause The [Throwable] to check against this object and its causes.
 * @return `true` if this [Throwable] or any of its causes is the specified [cause]; `false` otherwise.
 */
fun Throwable.hasCause(cause: Throwable): Boolean {
    return when {
        // Uses equals, which for Throwable is identity unless a subclass overrides it.
        this == cause -> true
        // The cause chain is searched before suppressed exceptions. A null cause ends that branch.
        this.cause?.hasCause(cause) == true -> true
        // Each suppressed exception is searched with its own causes and suppressed list, depth
        // first. any stops at the first match, and null entries count as no match.
        this.suppressed.any { it?.hasCause(cause) == true } -> true
        else -> false
    }
}

/**
 * Recursively checks if this [Throwable], any of its causes or any of its suppressed exceptions is of the specified type.
 *
 * @param exceptionClass The [KClass] of the exception type to check for.
 * @return `true` if this [Throwable] or any of its causes is of the specified type; `false` otherwise.
 */
fun Throwable.hasCauseOfType(exceptionClass: KClass<out Any>): Boolean {
    return when {
        // isInstance also matches subclasses, so passing Exception::class matches any Exception
        // anywhere in the cause or suppressed tree.
        exceptionClass.java.isInstance(this) -> true
        // Causes are checked before suppressed exceptions, the same order hasCause uses.
        cause?.hasCauseOfType(exceptionClass) == true -> true
        suppressed.any { it?.hasCauseOfType(exceptionClass) == true } -> true
        else -> false
    }
}

/**
 * The reified form of [hasCauseOfType], e.g. error.hasCauseOfType<IOException>().
 */
inline fun <reified T : Any> Throwable.hasCauseOfType(): Boolean = hasCauseOfType(T::class)
