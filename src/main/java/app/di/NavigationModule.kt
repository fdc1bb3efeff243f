/*
 * A Koin module for the player screen's view models. TrackSelectionViewModel takes three
 * dependencies, which Koin resolves by type.
 */
package app.di

import app.ads.events.PlaybackPosition
import app.ads.events.TrackSelectionViewModel
import org.koin.core.module.Module
import org.koin.dsl.module

object NavigationModule {

	val module: Module = module {
		// The player screen's view models: a new one for each fragment that injects it.
		factory {
			TrackSelectionViewModel(get(), get(), get())
		}
		factory {
			PlaybackPosition()
		}
	}
}
