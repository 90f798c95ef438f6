// Stand-in for the consent SDK's settings loader, which no registry serves.
package com.usercentrics.sdk.data.settings.loader

import com.usercentrics.sdk.settings.repository.ServicesRepository
import com.usercentrics.sdk.settings.repository.SettingsRepository
import com.usercentrics.sdk.settings.service.SettingsServiceImpl
import com.usercentrics.sdk.v2.settings.data.SettingsWithServices

internal interface SettingsLoader {
    /** Loads the settings and their services; network failures throw. */
    fun load(settingsId: String, jsonFileVersion: String, jsonFileLanguage: String): SettingsWithServices

    /** The settings id of the last successful load, null before. */
    fun lastSettingsId(): String?

    /** The settings and services of the last successful load, null before. */
    fun current(): SettingsWithServices?
}

internal class DefaultSettingsLoader(
    settingsRepository: SettingsRepository,
    servicesRepository: ServicesRepository
) : SettingsLoader {
    private val service = SettingsServiceImpl(settingsRepository, servicesRepository)

    @Volatile
    private var lastSettingsId: String? = null

    override fun load(settingsId: String, jsonFileVersion: String, jsonFileLanguage: String): SettingsWithServices {
        service.loadSettings(settingsId, jsonFileVersion, jsonFileLanguage)
        lastSettingsId = settingsId
        return service.settings.current()!!
    }

    override fun lastSettingsId(): String? = lastSettingsId

    override fun current(): SettingsWithServices? = service.settings.current()
}
