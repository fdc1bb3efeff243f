/*
 * Gives each Lifecycle one coroutine scope, built lazily and stored in the Lifecycle's
 * internalScopeRef slot so every later read returns that same object. The scope pairs a
 * SupervisorJob, so a failed child does not cancel its siblings, with the immediate main
 * dispatcher. The file-level suppression is what lets this file read that slot and build the scope
 * class.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // LifecycleCoroutineScopeImpl is internal to androidx.lifecycle

package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * [CoroutineScope] tied to this [Lifecycle], created once and cached on it.
 *
 * This scope is bound to
 * [Main.immediate][kotlinx.coroutines.Dispatchers.Main]
 */
val Lifecycle.lifecycleCoroutineScope: LifecycleCoroutineScope
    get() {
        // Retries until a cached scope exists, so concurrent callers all get the same instance.
        while (true) {
            val existing = internalScopeRef.get() as LifecycleCoroutineScopeImpl?
            if (existing != null) {
                return existing
            }
            val newScope = LifecycleCoroutineScopeImpl(
                this,
                SupervisorJob() + Dispatchers.Main.immediate
            )
            // Only the thread that wins the swap registers its scope; a losing thread drops its
            // scope and loops.
            if (internalScopeRef.compareAndSet(null, newScope)) {
                newScope.register()
                return newScope
            }
        }
    }
