package app.ui

import android.app.Application
import android.content.res.Resources
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.mp.KoinPlatformTools

object AppResourceAccess : KoinComponent {

    /**
     * Private lazy holder that resolves the [Application] from Koin on first
     * access.
     */
    private val appLazy = lazy(KoinPlatformTools.defaultLazyMode()) {
        // Needs an Application bound in Koin before app or any lookup below is used.
        get<Application>()
    }

    /**
     * Lazily fetches the [Application] instance from Koin when it is first
     * requested.
     */
    val app: Application
        get() = appLazy.value

    /** The application's [Resources] instance. */
    val appResources: Resources
        get() = app.resources

    /** Resolves a string resource by its identifier. */
    fun getStringById(textId: Int): String {
        // Throws Resources.NotFoundException for an unknown id.
        return app.resources.getString(textId)
    }

    /** Resolves a dimension resource by its identifier. */
    fun getDimensionSize(id: Int): Float {
        // Returns pixels scaled by the current display metrics, possibly fractional.
        return app.resources.getDimension(id)
    }
}
