package app.servertime

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.mp.KoinPlatformTools

/**
 * Resolves the ServerTimeSource from Koin once, on first access, and reuses it; Koin must already
 * provide that binding.
 */
object ServerTimeLocator : KoinComponent {

    private val serverTimeLazy = lazy(KoinPlatformTools.defaultLazyMode()) {
        get<ServerTimeSource>()
    }

    val serverTime: ServerTimeSource
        get() = serverTimeLazy.value

    fun serverNowMillis(): Long {
        return serverTime.getServerTimeMillis()
    }

}
