/*
 * Starts dependency injection when Android creates the Application, loading all five app modules
 * into a single Koin container.
 */
package app

import android.app.Application
import app.di.FeaturesModule
import app.di.LoggingModule
import app.di.NavigationModule
import app.di.RepositoryModule
import app.di.ServicesModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Koin must be started here, before any KoinComponent such as CrashlyticsLogger resolves its lazy
 * injections; startKoin may only run once per process.
 */
open class BaseApplication : Application() {

    /**
     * A subclass of this open class that overrides onCreate must call super, or Koin is never
     * started.
     */
    override fun onCreate() {
        super.onCreate()

        initKoin()
    }

    /**
     * androidContext registers this Application so that Koin definitions can obtain a Context.
     */
    private fun initKoin() {
        startKoin {
            // Provide android Context to Koin
            androidContext(this@BaseApplication)
            // Provide module(s)
            modules(
                listOf(
                    RepositoryModule.module,
                    FeaturesModule.module,
                    LoggingModule.module,
                    NavigationModule.module,
                    ServicesModule.module
                )
            )
        }
    }
}
