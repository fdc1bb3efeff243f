/*
 * Before each test's application is set up, resets the lazy value in ServerTimeLocator's
 * serverTimeLazy field so that the next read resolves a ServerTimeSource again.
 */
package app.servertime

import org.koin.core.context.GlobalContext
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * ServerTimeLocator keeps the time source of the first Koin that it asked, which outlives a test:
 * before each test's application it asks again, as a new process would (a Robolectric plugin, named
 * in META-INF/services).
 */
class ServerTimeLocatorReset : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val lazy = ServerTimeLocator::class.java.getDeclaredField("serverTimeLazy").apply { isAccessible = true }
            .get(ServerTimeLocator)
        // Putting Kotlin's uninitialized marker back in _value makes the lazy compute again, and
        // the new initializer takes the source from whichever Koin context is running then.
        val uninitialized = Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null)
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, uninitialized)
        lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }
            .set(lazy, { GlobalContext.get().get<ServerTimeSource>() })
    }
}
