/*
 * Picks the audio and subtitle languages to request by matching stored preferences against the
 * player's track names, ignoring case. Results keep the stored casing, and an empty subtitle
 * string means no subtitles.
 */
package app.language.selection

import app.language.LanguageRepo
import io.reactivex.Single

class LanguageSelector(private val languageRepo: LanguageRepo) {

    companion object {
        private const val DEFAULT_AUDIO_LANGUAGE_CODE = "Polski"
    }

    fun selectLanguages(audioLangsFromPlayer: List<String>, subtitleLangsFromPlayer: List<String>): Single<Pair<String, String>> {
        val audioLangsFromPlayer = audioLangsFromPlayer.map { it.lowercase() }
        val subtitleLangs = subtitleLangsFromPlayer.map { it.lowercase() }
        val audioLang = languageRepo.getAudioLanguage()
        val subtitlesLang = languageRepo.getSubtitleLanguage()

        val audioLangAvailable = containsLanguage(audioLangsFromPlayer, audioLang)
        val subtitlesLangAvailable = containsLanguage(subtitleLangs, subtitlesLang)

        if (audioLangAvailable && subtitlesLangAvailable) {
            return Single.just(Pair(audioLang, subtitlesLang))
        }

        if (audioLangAvailable) {
            return Single.just(Pair(audioLang, ""))
        }

        // Only subtitles match. With no stored audio language the default is used; a stored but
        // unavailable one becomes "und". For example, stored audio "Deutsch" with player audio
        // ["English"] yields "und".
        if (subtitlesLangAvailable) {
            // "und" is the code for an undetermined language
            return Single.just(Pair(DEFAULT_AUDIO_LANGUAGE_CODE.takeIf { audioLang.isEmpty() } ?: "und", subtitlesLang))
        }

        return Single.just(Pair(DEFAULT_AUDIO_LANGUAGE_CODE, ""))
    }

    /**
     * True only for a non-empty preference found in the player list, which the caller has already
     * lowercased.
     */
    private fun containsLanguage(langsFromPlayer: List<String>, languageToCheck: String): Boolean {
        val languageToCheck = languageToCheck.lowercase()
        return languageToCheck.isNotEmpty() && langsFromPlayer.contains(languageToCheck)
    }

}
