// Stand-in for the consent SDK's view theme, which no registry serves.
package com.usercentrics.sdk.ui.theme

import android.graphics.Color

/** Colour ints; null leaves the view's own colour. */
public data class ThemeColorPalette(
    val containerBackground: Int? = null,
    val background: Int? = null,
    val primary: Int? = null,
    val text: Int? = null,
    val cardBackgroundColor: Int? = null,
    val borderColor: Int = Color.LTGRAY
)

/** bannerCornerRadius is in dp. */
public data class ThemeData(val colorPalette: ThemeColorPalette = ThemeColorPalette(), val bannerCornerRadius: Float = 8f)
