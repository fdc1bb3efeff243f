package app.language.selection

import app.language.LanguageRepo
import io.reactivex.Completable

class SubtitleLanguageSaver(private val languageRepo: LanguageRepo) {
    /**
     * Delegates to the repository and returns its Completable unchanged.
     */
    fun saveSubtitleLanguage(subtitleLang: String): Completable {
        return languageRepo.setSubtitleLanguage(subtitleLang)
    }
}
