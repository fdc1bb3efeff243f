/*
 * A Koin module in which the language, legacy-data and server-time repositories are singles, one
 * shared instance each. The cleaner, the selector and the two savers are factories, built anew on
 * every injection.
 */
package app.di

import app.language.LanguageRepo
import app.language.LanguageRepoImpl
import app.language.selection.AudioLanguageSaver
import app.language.selection.LanguageSelector
import app.language.selection.SubtitleLanguageSaver
import app.legacy.LegacyDataRepo
import app.legacy.LegacyDataRepoImpl
import app.legacy.cleanup.LegacyDataCleaner
import app.servertime.CachedServerTimeSource
import app.servertime.ServerTimeSource
import org.koin.core.module.Module
import org.koin.dsl.module

object RepositoryModule {

	val module: Module = module {
		// Repositories over the stores of FeaturesModule, and the use cases built on them.
		single<LanguageRepo> {
			// Each get() resolves the single constructor argument by type from the Koin graph; a
			// missing binding fails when it is resolved.
			LanguageRepoImpl(get())
		}
		single<LegacyDataRepo> {
			LegacyDataRepoImpl(get())
		}
		single<ServerTimeSource> {
			CachedServerTimeSource(get())
		}
		factory {
			LegacyDataCleaner(get())
		}
		factory {
			LanguageSelector(get())
		}
		factory {
			AudioLanguageSaver(get())
		}
		factory {
			SubtitleLanguageSaver(get())
		}
	}
}
