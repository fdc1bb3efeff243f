package app.lifecycle

import kotlinx.coroutines.CoroutineScope

/**
 * [CoroutineScope] tied to a [androidx.lifecycle.Lifecycle].
 */
abstract class LifecycleCoroutineScope: CoroutineScope

/** The scope type that LifecycleScopeHolder's getters name. */
typealias LifecycleScope = LifecycleCoroutineScope
