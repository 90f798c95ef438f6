/*
 * Groups customization, language settings and localized labels in read-only properties for layout
 * code.
 */
package com.usercentrics.sdk.ui.layout

import com.usercentrics.sdk.models.settings.CustomizationSettings
import com.usercentrics.sdk.models.settings.LanguageSettings

internal class LayoutConfig constructor(
    val customization: CustomizationSettings,
    val language: LanguageSettings,
    val labels: LocalizedSettings
)
