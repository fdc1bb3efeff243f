/*
 * Function object that resolves a TrackSelectionViewModel through Koin, so it can be passed
 * wherever a () -> ViewModel factory is expected, using the owner's ViewModelStore, qualifier and
 * parameters.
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

class TrackSelectionViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ViewModel {

    override fun invoke(): ViewModel {
        return resolveTrackSelectionViewModel()
    }

    /**
     * resolveViewModel is internal Koin API, hence the opt-in, and here it gets empty creation
     * extras and the global root scope.
     */
    @OptIn(KoinInternalApi::class)
    private fun resolveTrackSelectionViewModel(): ViewModel {
        return resolveViewModel(TrackSelectionViewModel::class, owner.viewModelStore, extras = CreationExtras.Empty, qualifier = qualifier, scope = GlobalContext.get().scopeRegistry.rootScope, parameters = parameters)
    }
}
