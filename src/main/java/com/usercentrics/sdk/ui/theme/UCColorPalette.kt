/*
 * Resolves the colour settings in UiSettings into nullable colour ints for the UI. The create
 * method reads the colour shades, the text shades and the single colours, and passes each one
 * through ColorUtils.deserializeColor, so each field is nullable exactly as that call returns.
 */
package com.usercentrics.sdk.ui.theme

import com.usercentrics.sdk.models.settings.UiSettings
import com.usercentrics.sdk.ui.util.ColorUtils

internal data class UCColorPalette(
    val color100: Int?,
    val color80: Int?,
    val color2: Int?,
    val text100: Int?,
    val text80: Int?,
    val text16: Int?,
    val text2: Int?,
    val layerBackgroundColor: Int?,
    val layerBackgroundSecondaryColor: Int?,
    val selectedTabColor: Int?,
    val linkColor: Int?,
    val overlayColor: Int?,
    val accentColor: Int?
) {

    internal companion object {

        fun create(
            customizationColor: UiSettings
        ): UCColorPalette {
            // colorShades and textShades are two separate groups with overlapping names: color100,
            // color80 and color2 come from both, but color16 comes only from the text shades.
            val colorShaded = customizationColor.colorShades
            val textShaded = customizationColor.textShades
            return UCColorPalette(
                color100 = ColorUtils.deserializeColor(colorShaded.color100),
                color80 = ColorUtils.deserializeColor(colorShaded.color80),
                color2 = ColorUtils.deserializeColor(colorShaded.color2),
                text100 = ColorUtils.deserializeColor(textShaded.color100),
                text80 = ColorUtils.deserializeColor(textShaded.color80),
                text16 = ColorUtils.deserializeColor(textShaded.color16),
                text2 = ColorUtils.deserializeColor(textShaded.color2),
                layerBackgroundColor = ColorUtils.deserializeColor(customizationColor.layerBackgroundColor),
                layerBackgroundSecondaryColor = ColorUtils.deserializeColor(customizationColor.layerBackgroundSecondaryColor),
                selectedTabColor = ColorUtils.deserializeColor(customizationColor.selectedTabColor),
                linkColor = ColorUtils.deserializeColor(customizationColor.linkColor),
                overlayColor = ColorUtils.deserializeColor(
                    ColorUtils.applyAlpha(
                        color = customizationColor.overlayColor,
                        colorAlpha = customizationColor.overlayOpacity,
                    )
                ),
                accentColor = ColorUtils.deserializeColor(
                    customizationColor.accentColor
                )
            )
        }
    }
}
