/*
 * A Koin module that binds one shared CrashlyticsRepository as the CrashLogRepository for the
 * whole app.
 */
package app.di

import app.logging.CrashLogRepository
import app.logging.CrashlyticsRepository
import org.koin.core.module.Module
import org.koin.dsl.module

object LoggingModule {

	val module: Module = module {
		single<CrashLogRepository> {
			CrashlyticsRepository()
		}
	}
}
