/*
 * Loads settings, enriches their services and publishes the result as state. loadSettings fetches
 * the settings and drops hidden templates. It then collects each template and sub-consent as an
 * id/version entry and asks the aggregator repository for full services in the JSON file language.
 * Template data and enabled category ids are then laid over each service. The combined
 * SettingsWithServices goes into settingsState, which the settings property exposes; nothing is
 * stored if any step throws.
 */
package com.usercentrics.sdk.settings.service

import com.usercentrics.sdk.settings.repository.ServicesRepository
import com.usercentrics.sdk.settings.repository.SettingsRepository
import com.usercentrics.sdk.feature.state.MutableState
import com.usercentrics.sdk.v2.settings.data.ConsentTemplate
import com.usercentrics.sdk.v2.settings.data.ServiceConsentTemplate
import com.usercentrics.sdk.v2.settings.data.ServiceSettings
import com.usercentrics.sdk.v2.settings.data.SettingsWithServices
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

internal class SettingsServiceImpl(
    private val settingsRepository: SettingsRepository,
    private val aggregatorRepository: ServicesRepository
) : SettingsService {

    private val settingsState = MutableState<SettingsWithServices>()

    override val settings: MutableState<SettingsWithServices>
        get() = settingsState

    override fun loadSettings(settingsId: String, jsonFileVersion: String, jsonFileLanguage: String) {
        val settings = fetchSettings(settingsId, jsonFileVersion, jsonFileLanguage)

        val services = buildServices(jsonFileLanguage, settings)

        this.settings.setValue(SettingsWithServices(settings, services))
    }

    private fun buildServices(language: String, settings: UsercentricsSettings): List<UsercentricsService> {
        val settingsServices = collectVersionedEntries(settings)
        // With no templates, the aggregator is not called at all and the service list is empty.
        if (settingsServices.isEmpty()) {
            return emptyList()
        }
        val aggregatorServices = aggregatorRepository.fetchServices(language, settingsServices)

        val enabledCategoryIds = getEnabledCategoryIds(settings.categories)
        return mergeServices(settings.services, aggregatorServices, enabledCategoryIds)
    }

    private fun fetchSettings(settingsId: String, jsonFileVersion: String, jsonFileLanguage: String): UsercentricsSettings {
        return settingsRepository
            .fetchSettings(settingsId, jsonFileVersion, jsonFileLanguage)
            .filterHiddenServices()
    }

    private fun getEnabledCategoryIds(categories: List<UsercentricsCategory>?): List<String> {
        // Null categories give an empty list. Only categories with isEnabled true add their ids,
        // and they keep their original order.
        return categories?.filter { it.isEnabled }?.map { it.categoryId } ?: emptyList()
    }

    private fun mergeServices(
        templates: List<ServiceConsentTemplate>,
        services: List<UsercentricsService>,
        categories: List<String>
    ): List<UsercentricsService> {
        return services.map { service ->
            val template = templates.find { service.templateId == it.templateId }
            if (template != null) {
                val serviceID = template.categoryId

                service.copy(
                    consentCategoryId = serviceID,
                    categories = if (!template.categories.isNullOrEmpty()) template.categories else service.categories,
                    isOptoutActive = template.isHidden,
                    consentType = template.consentType,
                    purposeIds = template.purposeIds,
                    categoryIds = categories.plus(serviceID)
                )
            } else service
        }
    }

    private fun UsercentricsSettings.filterHiddenServices(): UsercentricsSettings {
        return this.copy(
            services = this.services.filter { it.isHidden != true }
        )
    }

    private fun collectVersionedEntries(settings: UsercentricsSettings): List<ServiceSettings> {
        val entries = ArrayList<ServiceSettings>()
        // Each template is added before its sub-consents, so a template with two sub-consents
        // yields three entries before sorting.
        settings.services.forEach { template ->
            entries.add(template.toVersionedEntry())
            template.subConsents.forEach {
                entries.add(it.toVersionedEntry())
            }
        }
        // Entries are sorted by serviceId for the aggregator request. sortedWith is stable, so
        // entries with equal ids keep their insertion order.
        return entries.sortedWith(ServiceIdComparator())
    }

    private fun ConsentTemplate.toVersionedEntry(): ServiceSettings {
        return ServiceSettings(serviceId = this.templateId, serviceVersion = this.version)
    }
}
