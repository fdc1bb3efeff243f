package com.renrevel.dataconfig

/**
 * The overlay buttons' look from the JS skin: colours, and the corner radius in pixels.
 */
data class DialogSkinConfig(
    val buttonBorderRadius: Int?,
    val buttonPrimaryColor: Int?,
    val buttonPrimaryBackgroundColor: Int?,
    val buttonSecondaryBackgroundColor: Int?,
    val buttonColor: Int?,
    val buttonBackgroundColor: Int?,
    val buttonPrimaryBorderColor: Int?,
    val buttonBorderColor: Int?,
    val buttonPrimaryGradientColorTop: Int?,
    val buttonPrimaryGradientColorBottom: Int?,
    val bgPrimaryColor: Int?,
    val fontColorPrimary: Int?,
    val fontColorSecondary: Int?
)
