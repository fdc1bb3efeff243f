package app.ads.events

import android.content.ComponentCallbacks
import app.servertime.ServerTimeStore

/**
 * Resolves ServerTimeStore from the scope of callbacks, using qualifier and parameters. It does
 * this again on every invoke.
 */
class KoinDependencyProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: o.f.c.k.a?,
    private val parameters: (() -> Any?)?
) : () -> ServerTimeStore {

    override fun invoke(): ServerTimeStore {
        return resolveDependency()
    }

    private fun resolveDependency(): ServerTimeStore {
        return o.f.a.b.a.a.a(callbacks)
            .c(ServerTimeStore::class, qualifier, parameters)
    }
}
