/*
 * Registers one shared LanguageDao, one LegacyDataDao, both built from the Android context, and
 * one ServerTimeStore as Koin singletons.
 */
package app.di

import app.language.storage.LanguageDao
import app.legacy.storage.LegacyDataDao
import app.servertime.ServerTimeStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

object FeaturesModule {

	val module: Module = module {
		single {
			LanguageDao(context = androidContext())
		}
		single {
			LegacyDataDao(context = androidContext())
		}
		single {
			ServerTimeStore()
		}
	}
}
