/*
 * Gathers the whole UI theme from CustomizationSettings by passing each part to its own factory;
 * only the font part uses the optional CustomFont.
 */
package com.usercentrics.sdk.ui.theme

import com.usercentrics.sdk.CustomFont
import com.usercentrics.sdk.models.settings.CustomizationSettings

internal data class UCThemeData(
    val colorPalette: UCColorPalette,
    val fonts: UCFontTheme,
    val toggleTheme: UCToggleTheme?,
    val buttonTheme: UCButtonTheme,
    val bannerCornerRadius: Int
) {
    internal companion object {

        fun create(
            customization: CustomizationSettings,
            sdk: CustomFont?
        ): UCThemeData {
            // toggleTheme is null when any toggle colour cannot be resolved, so users of this
            // theme must handle it being missing.
            return UCThemeData(
                colorPalette = UCColorPalette.create(customization.uiSettings),
                fonts = UCFontTheme.create(customization.font, sdk),
                toggleTheme = UCToggleTheme.create(customization.uiSettings.toggleColors),
                bannerCornerRadius = customization.cornerRadius,
                buttonTheme = UCButtonTheme.create(customization.uiSettings)
            )
        }
    }
}
