/*
 * Persists audio and subtitle language preferences in a private SharedPreferences file and keeps
 * each value in an in-memory cache after the first read or any write. Setters save asynchronously
 * through apply and update the cache immediately.
 */
package app.language.storage

import android.content.Context
import android.content.SharedPreferences

class LanguageDao(private val context: Context) {

    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("LANGUAGE", Context.MODE_PRIVATE)
    }

    private var audioLangCache: String = ""
    private var subtitlesLangCache: String = ""


    fun setAudioLanguage(audioLang: String) {
        saveString(audioLang, "audioLang")
        audioLangCache = audioLang
    }


    fun getAudioLanguage(): String {
        // A blank cache, including a stored empty or whitespace-only value, makes every call read
        // from preferences again.
        if (audioLangCache.isBlank()) {
            audioLangCache = prefs.getString("audioLang", "") ?: ""
        }
        return audioLangCache
    }

    fun setSubtitlesLanguage(subtitlesLang: String) {
        saveString(subtitlesLang, "subtitlesLang")
        subtitlesLangCache = subtitlesLang
    }


    fun getSubtitlesLanguage(): String {
        if (subtitlesLangCache.isBlank()) {
            subtitlesLangCache = prefs.getString("subtitlesLang", "") ?: ""
        }
        return subtitlesLangCache
    }

    private fun saveString(value: String, key: String) {
        prefs.edit().putString(key, value).apply()
    }
}
