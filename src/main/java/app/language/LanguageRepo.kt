/*
 * Contract for storing audio and subtitle language choices; writes return Completables, reads
 * return strings directly.
 */
package app.language

import io.reactivex.Completable

interface LanguageRepo {
  fun setAudioLanguage(audioLang: String): Completable
  fun setSubtitleLanguage(subtitlesLang: String): Completable
  fun getAudioLanguage(): String
  fun getSubtitleLanguage(): String
}
