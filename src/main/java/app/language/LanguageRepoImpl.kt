package app.language

import app.language.storage.LanguageDao
import i.b.b_2

class LanguageRepoImpl(private val languageDao: LanguageDao) : LanguageRepo {

    /**
     * The DAO write is passed to b_2.p as a block. Reads go straight to the DAO.
     */
    override fun setAudioLanguage(audioLang: String): b_2 {
        return b_2.p {
            languageDao.setAudioLanguage(audioLang)
        }
    }

    override fun setSubtitleLanguage(subtitlesLang: String): b_2 {
        return i.b.b_2.p {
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
