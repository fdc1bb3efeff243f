/*
 * A factory called on demand. Each invoke asks Koin to resolve PlaybackPosition into owner's
 * ViewModelStore, with empty creation extras and the root scope of the global Koin context.
 */
package app.ads.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.core.annotation.KoinInternalApi
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves PlaybackPosition for owner, using qualifier and parameters, on every invoke.
 */
class PlaybackPositionProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ViewModel {

    override fun invoke(): ViewModel {
        return resolvePlaybackPosition()
    }

    @OptIn(KoinInternalApi::class)
    private fun resolvePlaybackPosition(): ViewModel {
        // GlobalContext must be started before the first invoke, or get() throws. Only the root
        // scope is used, never a scope belonging to the owner.
        return resolveViewModel(PlaybackPosition::class, owner.viewModelStore, extras = CreationExtras.Empty, qualifier = qualifier, scope = GlobalContext.get().scopeRegistry.rootScope, parameters = parameters)
    }
}
