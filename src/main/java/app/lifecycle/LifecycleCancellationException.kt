/*
 * A cancellation exception for lifecycle code, carrying no message.
 */
package app.lifecycle

import java.util.concurrent.CancellationException

 class LifecycleCancellationException : CancellationException()
