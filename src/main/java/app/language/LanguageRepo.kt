package app.language

import i.b.b_2

/**
 * Audio and subtitle language preferences; the implementation returns an empty string when none is
 * stored.
 */
interface LanguageRepo {
  fun setAudioLanguage(audioLang: String): b_2
  fun setSubtitleLanguage(subtitlesLang: String): b_2
  fun getAudioLanguage(): String
  fun getSubtitleLanguage(): String
}
