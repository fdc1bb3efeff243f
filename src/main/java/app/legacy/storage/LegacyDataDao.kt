/*
 * Deletes each entry in the app's shared_prefs directory and records in a SharedPreferences file
 * whether that wipe has been done. The repository calls the wipe first and then sets the flag.
 */
package app.legacy.storage

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.io.File

class LegacyDataDao(private val context: Context) {

    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)
    }

    private var legacyDataCleared: Boolean = false

    fun wipeLegacyFiles() {
        // Takes the app data directory as the parent of filesDir and returns silently if there is
        // none.
        val dir = (context.filesDir.parentFile ?: return)
        val sharedPrefsDir = File(dir, "shared_prefs")
        sharedPrefsDir.listFiles()?.forEach { child ->
            Log.d("LegacyDataDao", "Wiping file $child")
            child.delete()
        }
    }

    fun isLegacyDataCleared(): Boolean {
        // Reads the flag from preferences on every call; the field only mirrors the last value
        // read or written.
        legacyDataCleared = prefs.getBoolean("LEGACY_APP_DATA_CLEARED", false)
        return legacyDataCleared
    }

    fun setLegacyDataCleared(isCleared: Boolean) {
        saveBoolean(isCleared, "LEGACY_APP_DATA_CLEARED")
        legacyDataCleared = isCleared
    }

    private fun saveBoolean(value: Boolean, key: String) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
