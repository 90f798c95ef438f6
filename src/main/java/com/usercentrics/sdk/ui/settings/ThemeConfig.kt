/*
 * Has the same shape as LayoutConfig, but its labels are GeneralServiceSettings, held alongside
 * customization and language settings.
 */
package com.usercentrics.sdk.ui.settings

import com.usercentrics.sdk.models.settings.CustomizationSettings
import com.usercentrics.sdk.models.settings.LanguageSettings

internal class ThemeConfig constructor(
    val customization: CustomizationSettings,
    val language: LanguageSettings,
    val labels: GeneralServiceSettings
)
