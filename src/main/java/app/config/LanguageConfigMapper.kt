/*
 * Reads the player texts from a React Native bridge map into a LanguageConfig. Every text comes
 * from a fixed key in LanguageKey. The language names come from all keys that share the language
 * prefix, and the countdown placeholder is cut out of the countdown text itself.
 */
package app.config

import com.facebook.react.bridge.ReadableMap

object LanguageConfigMapper {

    fun toLanguageConfig(config: ReadableMap) =
        LanguageConfig(
            audioSettings = config.getString(LanguageKey.SETTINGS_AUDIO),
            subtitleSettings = config.getString(LanguageKey.SETTINGS_SUBTITLE),
            videoProfileSettings = config.getString(LanguageKey.SETTINGS_VIDEO_PROFILE),
            languages = config.getLanguages(LanguageKey.LANG),
            languageNone = config.getString(LanguageKey.LANG_NONE),
            languageUnd = config.getString(LanguageKey.LANG_UND),
            nextEpisode = config.getString(LanguageKey.NEXT_EPISODE),
            nextEpisodePlaceholder = config.wrapPlaceholder(LanguageKey.NEXT_EPISODE),
            watchTillEnd = config.getString(LanguageKey.WATCH_TILL_END),
            skipIntro = config.getString(LanguageKey.SKIP_INTRO)
        )

    /**
     * Keeps the first brace token: "Next in {timeLeft}s" gives "timeLeft}s", then "timeLeft", then
     * "{timeLeft}". Without braces both substring calls return the whole text, so "Next" becomes
     * "{Next}".
     */
    private fun ReadableMap.wrapPlaceholder(languageKey: LanguageKey): String {
        return "{" + getString(languageKey).substringAfter("{").substringBefore("}") + "}"
    }

    /**
     * Converts the whole map on each call and casts the value, so a missing key or a non-string
     * value throws.
     */
    private fun ReadableMap.getString(languageKey: LanguageKey): String {
        return toHashMap()[languageKey.string] as String
    }

    private fun ReadableMap.getLanguages(languageKey: LanguageKey): Map<String, String> {
        // The prefix match on PLAYER_I18N_LANG also catches PLAYER_I18N_LANG_UND and
        // PLAYER_I18N_LANG_NONE. Keys lose the prefix ("PLAYER_I18N_LANG_EN" -> "EN"), and values of
        // any type are turned into text.
        return toHashMap().entries
            .filter { it.key.startsWith(languageKey.string) }
            .associate { it.key.removePrefix(languageKey.string + "_") to it.value.toString() }
    }

    /**
     * NEXT_EPISODE's key is read twice, once for the text and once for its placeholder.
     */
    private enum class LanguageKey(val string: String) {
        LANG("PLAYER_I18N_LANG"),
        LANG_UND("PLAYER_I18N_LANG_UND"),
        LANG_NONE("PLAYER_I18N_LANG_NONE"),
        SETTINGS_AUDIO("PLAYER_I18N_SETTINGS_AUDIO"),
        SETTINGS_SUBTITLE("PLAYER_I18N_SETTINGS_SUBTITLE"),
        SETTINGS_VIDEO_PROFILE("PLAYER_I18N_SETTINGS_VIDEO_PROFILE"),
        NEXT_EPISODE("NEXT_EPISODE_COUNTDOWN"),
        WATCH_TILL_END("WATCH_TO_THE_END"),
        SKIP_INTRO("SKIP_INTRO")
    }
}
