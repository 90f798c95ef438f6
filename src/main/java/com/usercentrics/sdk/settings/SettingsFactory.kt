/*
 * Contract for assembling a LegacyExtendedSettings from API settings, API services, legal-basis
 * translations and an optional settings id.
 */
package com.usercentrics.sdk.settings

import com.usercentrics.sdk.models.settings.LegacyExtendedSettings
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

internal interface SettingsFactory {
    fun create(
        apiSettings: UsercentricsSettings,
        apiServices: List<UsercentricsService>,
        translations: LegalBasisLocalization,
        settingsId: String?
    ): LegacyExtendedSettings
}
