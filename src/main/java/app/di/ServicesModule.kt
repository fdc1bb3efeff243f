/*
 * Provides Koin singletons for AppUpdateManager, created by its factory from the Android context,
 * and for DevLogger, bound to TimberDevLogger.
 */
package app.di

import app.logging.DevLogger
import app.logging.TimberDevLogger
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

object ServicesModule {

	val module: Module = module {
		single<AppUpdateManager> {
			AppUpdateManagerFactory.create(androidContext())
		}

		single<DevLogger> {
			TimberDevLogger()
		}
	}
}
