// Stand-in for the consent SDK's localized TCF labels, which no registry serves.
package com.usercentrics.sdk.ui.layout

import com.usercentrics.sdk.models.settings.GeneralSettings
import com.usercentrics.sdk.ui.settings.GeneralServiceSettings

internal data class LocalizedSettings(
    val title: String,
    val legalBasis: GeneralServiceSettings,
    val general: GeneralSettings
)
