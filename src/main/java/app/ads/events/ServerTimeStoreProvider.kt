/*
 * A function object that asks the Koin instance reached from callbacks for ServerTimeStore,
 * passing qualifier and parameters through unchanged.
 */
package app.ads.events

import android.content.ComponentCallbacks
import app.servertime.ServerTimeStore
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves ServerTimeStore from the scope of callbacks, using qualifier and parameters. It does
 * this again on every invoke.
 */
class ServerTimeStoreProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ServerTimeStore {

    override fun invoke(): ServerTimeStore {
        return resolveServerTimeStore()
    }

    private fun resolveServerTimeStore(): ServerTimeStore {
        // Whether repeated invokes return the same ServerTimeStore depends on how Koin declares
        // it, as a single or a factory.
        return callbacks.getKoin()
            .get(ServerTimeStore::class, qualifier, parameters)
    }
}
