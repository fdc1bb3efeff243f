package app.di

import app.logging.DevLogger
import app.logging.TimberDevLogger
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

object ServicesModule {

	val module: Module = module {
		// One shared instance, created on first use from the application context.
		single<g.g.b.e.a.a.a> {
			g.g.b.e.a.a.b_2.a(androidContext())
		}

		single<DevLogger> {
			TimberDevLogger()
		}
	}
}
