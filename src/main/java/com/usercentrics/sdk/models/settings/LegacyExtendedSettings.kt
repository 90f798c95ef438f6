/*
 * Bundles categories, optional GDPR, CCPA, TCF layout and theme settings, plus identifiers and
 * version.
 */
package com.usercentrics.sdk.models.settings

import com.usercentrics.sdk.ui.layout.LayoutConfig
import com.usercentrics.sdk.ui.settings.ThemeConfig
import com.usercentrics.sdk.v2.settings.data.CCPASettings

/**
 * Each field has a default, so a no-argument instance has empty lists and strings, nulls and TCF
 * disabled.
 */
internal data class LegacyExtendedSettings(
    val categories: List<CategoryModel> = emptyList(),
    val gdpr: ConsentSettings? = null,
    val ccpa: CCPASettings? = null,
    val controllerId: String = "",
    val id: String = "",
    val isTcfEnabled: Boolean = false,
    val showFirstLayerOnVersionChange: List<Int> = emptyList(),
    val tcfui: LayoutConfig? = null,
    val ui: ThemeConfig? = null,
    val version: String = ""
)
