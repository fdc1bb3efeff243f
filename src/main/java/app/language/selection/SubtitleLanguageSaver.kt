package app.language.selection

import app.language.LanguageRepo
import i.b.b_2

class SubtitleLanguageSaver(private val languageRepo: LanguageRepo) {
    /**
     * Delegates to the repository and returns its b_2 unchanged.
     */
    fun saveSubtitleLanguage(subtitleLang: String): b_2 {
        return languageRepo.setSubtitleLanguage(subtitleLang)
    }
}
