/*
 * Holds the current LegacyExtendedSettings in an AtomicReference and derives category and service
 * views from it on every access, with nothing cached. loadSettings fetches through SettingsFacade
 * and stores the result before notifying the caller, and the setters replace the whole snapshot.
 * Service updates take two steps: updateServices builds new categories, then setCategories stores
 * them.
 */
package com.usercentrics.sdk.settings

import com.usercentrics.sdk.data.settings.facade.SettingsFacade
import com.usercentrics.sdk.errors.NetworkException
import com.usercentrics.sdk.models.settings.CategoryModel
import com.usercentrics.sdk.models.settings.LegacyExtendedSettings
import com.usercentrics.sdk.models.settings.ServiceModel
import java.util.concurrent.atomic.AtomicReference

internal class SettingsStoreImpl(
    private val settingsFacade: SettingsFacade
) : SettingsStore {

    /**
     * Starts as a default LegacyExtendedSettings, so getters work before any load; resetSettings
     * restores this state.
     */
    private val settings = AtomicReference(LegacyExtendedSettings())

    override val essentialCategories: List<CategoryModel>
        get() = getCategories().filter { it.isEssential }

    override val nonEssentialCategories: List<CategoryModel>
        get() = getCategories().filter { !it.isEssential }

    /**
     * Builds a new ServiceExtractor on each read; no categories gives an empty list.
     */
    override val services: List<ServiceModel>
        get() {
            val categories = getCategories()
            return if (categories.isNotEmpty()) {
                ServiceExtractor().extractServices(categories)
            } else {
                emptyList()
            }
        }

    override val settingsId: String
        get() = settings.get().controllerId

    /**
     * Stores nothing and matches by id, e.g. services [A, B] with updatedServices [B'] give [A,
     * B']; updated services whose id matches no existing service are dropped.
     */
    override fun updateServices(updatedServices: List<ServiceModel>): List<CategoryModel> =
        getCategories().map { category ->
            CategoryModel(
                label = category.label,
                isEssential = category.isEssential,
                description = category.description,
                services = category.services.map { service ->
                    updatedServices.firstOrNull { updatedService ->
                        service.id == updatedService.id
                    } ?: service
                },
                slug = category.slug
            )
        }

    override fun setCategories(categories: List<CategoryModel>) {
        val newSettings = settings.get().copy(
            categories = categories
        )

        setSettings(newSettings)
    }

    fun loadSettings(
        settingsId: String,
        jsonFileVersion: String,
        jsonFileLanguage: String,
        jsonFileSuffix: String? = null,
        callback: () -> Unit,
        onError: (NetworkException) -> Unit
    ) {
        // Settings are stored before callback runs, so the callback sees them; on error the
        // previous settings stay.
        settingsFacade.fetchSettings(
            urlPathSettingsId = settingsId,
            jsonFileVersion = jsonFileVersion,
            jsonFileLanguage = jsonFileLanguage,
            jsonFileSuffix = jsonFileSuffix,
            callback = { fetchedSettings ->
                setSettings(fetchedSettings.copy())
                callback()
            },
            onError = onError
        )
    }

    fun getCategories(): List<CategoryModel> = settings.get().categories

    fun isTcfEnabled(): Boolean = settings.get().isTcfEnabled

    /**
     * False when the settings carry no ccpa block.
     */
    fun isCcpaEnabled(): Boolean = settings.get().ccpa?.isEnabled ?: false

    fun getCcpaOptOut(): Boolean? = settings.get().ccpa?.optOut

    fun resetSettings() {
        settings.set(LegacyExtendedSettings())
    }

    override fun getSettings(): LegacyExtendedSettings {
        return settings.get()
    }

    override fun setSettings(settings: LegacyExtendedSettings) {
        this.settings.set(settings)
    }
}
