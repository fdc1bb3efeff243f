/*
 * Holds the player's user-facing texts, plus language names keyed by code, as one immutable value.
 */
package app.config

data class LanguageConfig(
    val audioSettings: String,
    val subtitleSettings: String,
    val videoProfileSettings: String,
    val languages: Map<String, String>,
    val languageNone: String,
    val languageUnd: String,
    val nextEpisode: String,
    val nextEpisodePlaceholder: String,
    val watchTillEnd: String,
    val skipIntro: String
) {
    companion object {
        /**
         * A complete built-in set in which languages is empty and nextEpisodePlaceholder is
         * exactly the brace token found inside nextEpisode, so the two agree.
         */
        val DEFAULT = LanguageConfig(
            audioSettings = "Audio",
            subtitleSettings = "Napisy",
            videoProfileSettings = "Jakość",
            languages = emptyMap(),
            languageNone = "Brak",
            languageUnd = "Oryginalny",
            nextEpisode = "Następny odcinek za {timeLeft}s",
            nextEpisodePlaceholder = "{timeLeft}",
            watchTillEnd = "Oglądaj do końca",
            skipIntro = "Pomiń czołówkę"
        )
    }
}
