/*
 * Builds a DialogSkinConfig from a React Native bridge map whose keys start with a literal dollar
 * sign. Each private parser reads one key: colors go through readColor and the button radius goes
 * through remToPixels. toDialogSkinConfig calls every parser on the same map and passes each
 * result straight into its field, so a key that yields null leaves only that field null.
 */
package app.config

import app.playback.media.readColor
import app.playback.media.remToPixels
import com.facebook.react.bridge.ReadableMap
import com.renrevel.dataconfig.DialogSkinConfig

object DialogSkinConfigMapper {

    /**
     * The backslash escapes the dollar sign, so the key is the text $buttonBackgroundColor rather
     * than a Kotlin string template; the same holds for every key in this file.
     */
    private fun parseButtonBackgroundColor(config: ReadableMap): Int? =
        config.readColor("\$buttonBackgroundColor")

    private fun parseButtonBorderColor(config: ReadableMap): Int? =
        config.readColor("\$buttonBorderColor")

    /**
     * hasKey is checked first. A value that is present but null, empty or whitespace-only gives
     * null, and only non-blank text reaches remToPixels; for example "" or " " yields null.
     */
    private fun parseButtonBorderRadius(config: ReadableMap): Int? =
        if (config.hasKey("\$buttonBorderRadius")) {
            config.getString("\$buttonBorderRadius")?.takeIf { it.isNotBlank() }?.let {
                it.remToPixels()
            }
        } else null

    private fun parseButtonColor(config: ReadableMap): Int? = config.readColor("\$buttonColor")

    private fun parseButtonPrimaryBackgroundColor(config: ReadableMap): Int? =
        config.readColor("\$buttonPrimaryBackgroundColor")

    private fun parseButtonPrimaryBorderColor(config: ReadableMap): Int? =
        config.readColor("\$buttonPrimaryBorderColor")

    private fun parseButtonPrimaryColor(config: ReadableMap): Int? =
        config.readColor("\$buttonPrimaryColor")

    private fun parseButtonPrimaryGradientColorBottom(config: ReadableMap): Int? =
        config.readColor("\$buttonPrimaryGradientColorBottom")

    private fun parseButtonPrimaryGradientColorTop(config: ReadableMap): Int? =
        config.readColor("\$buttonPrimaryGradientColorTop")

    private fun parseButtonSecondaryBackgroundColor(config: ReadableMap): Int? =
        config.readColor("\$buttonSecondaryBackgroundColor")

    private fun parseColorBgPrimary(config: ReadableMap): Int? =
        config.readColor("\$colorBgPrimary")

    private fun parseColorFontPrimary(config: ReadableMap): Int? =
        config.readColor("\$colorFontPrimary")

    private fun parseColorFontSecondary(config: ReadableMap): Int? =
        config.readColor("\$colorFontSecondary")

    /**
     * Key names and field names do not always match: $colorBgPrimary fills bgPrimaryColor, and
     * $colorFontPrimary and $colorFontSecondary fill fontColorPrimary and fontColorSecondary.
     */
    internal fun toDialogSkinConfig(config: ReadableMap) =
        DialogSkinConfig(
            buttonBorderRadius = parseButtonBorderRadius(config),
            buttonPrimaryColor = parseButtonPrimaryColor(config),
            buttonPrimaryBackgroundColor = parseButtonPrimaryBackgroundColor(config),
            buttonSecondaryBackgroundColor = parseButtonSecondaryBackgroundColor(config),
            buttonColor = parseButtonColor(config),
            buttonBackgroundColor = parseButtonBackgroundColor(config),
            buttonPrimaryBorderColor = parseButtonPrimaryBorderColor(config),
            buttonBorderColor = parseButtonBorderColor(config),
            buttonPrimaryGradientColorTop = parseButtonPrimaryGradientColorTop(config),
            buttonPrimaryGradientColorBottom = parseButtonPrimaryGradientColorBottom(config),
            bgPrimaryColor = parseColorBgPrimary(config),
            fontColorPrimary = parseColorFontPrimary(config),
            fontColorSecondary = parseColorFontSecondary(config)
        )
}
