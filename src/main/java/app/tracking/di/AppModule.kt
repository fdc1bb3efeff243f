/*
 * Registers Koin singletons for session tracking; each is built once, with constructor arguments
 * that Koin resolves by type.
 */
package app.tracking.di

import app.tracking.session.EventTracker
import app.tracking.session.SessionEnder
import app.tracking.session.SessionStarter
import org.koin.dsl.module
import tracking.session.DefaultSessionTracker
import tracking.session.SessionTracker

val appModule = module {
    // Bound to the interface, so consumers must request SessionTracker.
    single<SessionTracker> { DefaultSessionTracker(get()) }

    single { SessionStarter(get(), get(), get()) }

    single { SessionEnder(get()) }

    single { EventTracker(get()) }
}
