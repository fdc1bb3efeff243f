/*
 * Renames the skin's button fields to the names the overlay views read. Each property is a copy of
 * its constructor argument, and it is null where the skin gave no value.
 */
package com.renrevel.dataconfig

/**
 * The overlay buttons' look from the JS skin, kept under the parts it styles: the primary buttons'
 * text and gradient, the watch-till-end button's colour, and the corner radius in pixels.
 */
class DialogSkinConfig(
    buttonBorderRadius: Int?,
    buttonPrimaryColor: Int?,
    buttonPrimaryBackgroundColor: Int?,
    buttonSecondaryBackgroundColor: Int?,
    buttonColor: Int?,
    buttonBackgroundColor: Int?,
    buttonPrimaryBorderColor: Int?,
    buttonBorderColor: Int?,
    buttonPrimaryGradientColorTop: Int?,
    buttonPrimaryGradientColorBottom: Int?,
    bgPrimaryColor: Int?,
    fontColorPrimary: Int?,
    fontColorSecondary: Int?
) {
    val cornerRadius = buttonBorderRadius
    val textColor = buttonPrimaryColor
    /**
     * Start is the primary gradient's top colour and end is its bottom colour.
     */
    val gradientStartColor = buttonPrimaryGradientColorTop
    val gradientEndColor = buttonPrimaryGradientColorBottom
    /**
     * The watch-till-end button takes the secondary background colour.
     */
    val watchTillEndColor = buttonSecondaryBackgroundColor
}
