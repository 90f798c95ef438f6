/*
 * Declares the holder of loaded settings and their services as mutable state, which loadSettings
 * fills from a settings id, version and language.
 */
package com.usercentrics.sdk.settings.service

import com.usercentrics.sdk.feature.state.MutableState
import com.usercentrics.sdk.v2.settings.data.SettingsWithServices

internal interface SettingsService {
    val settings: MutableState<SettingsWithServices>
    fun loadSettings(settingsId: String, jsonFileVersion: String, jsonFileLanguage: String)
}
