package app.language.selection

import app.language.LanguageRepo
import i.b.b_2

class AudioLanguageSaver(private val languageRepo: LanguageRepo) {
    /**
     * Delegates to the repository and returns its b_2 unchanged.
     */
    fun saveAudioLanguage(audioLang: String): b_2 {
        return languageRepo.setAudioLanguage(audioLang)
    }
}
