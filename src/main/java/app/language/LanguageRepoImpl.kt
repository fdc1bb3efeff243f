package app.language

import app.language.storage.LanguageDao
import io.reactivex.Completable

class LanguageRepoImpl(private val languageDao: LanguageDao) : LanguageRepo {

    /**
     * The DAO write is passed to Completable.fromAction as a block. Reads go straight to the DAO.
     */
    override fun setAudioLanguage(audioLang: String): Completable {
        return Completable.fromAction {
            languageDao.setAudioLanguage(audioLang)
        }
    }

    override fun setSubtitleLanguage(subtitlesLang: String): Completable {
        return Completable.fromAction {
            languageDao.setSubtitlesLanguage(subtitlesLang)
        }
    }

    /**
     * Synchronous read of the cached or stored value, empty if never set.
     */
    override fun getAudioLanguage(): String {
        return languageDao.getAudioLanguage()
    }

    override fun getSubtitleLanguage(): String {
        return languageDao.getSubtitlesLanguage()
    }
}
