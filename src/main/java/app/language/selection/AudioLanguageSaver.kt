package app.language.selection

import app.language.LanguageRepo
import io.reactivex.Completable

class AudioLanguageSaver(private val languageRepo: LanguageRepo) {
    /**
     * Delegates to the repository and returns its Completable unchanged.
     */
    fun saveAudioLanguage(audioLang: String): Completable {
        return languageRepo.setAudioLanguage(audioLang)
    }
}
