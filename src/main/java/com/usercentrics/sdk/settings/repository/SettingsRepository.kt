/*
 * Declares the fetch of UsercentricsSettings for a settings id, JSON file version and language.
 */
package com.usercentrics.sdk.settings.repository

import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

internal interface SettingsRepository {
    fun fetchSettings(settingsId: String, jsonFileVersion: String, jsonFileLanguage: String): UsercentricsSettings
}
