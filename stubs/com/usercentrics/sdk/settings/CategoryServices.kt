// Stand-in for the consent SDK's category service mapping, which no registry serves; SettingsCategoryMapper calls
// it. It builds each category's services from the settings templates and the aggregator services with ServiceUtils.
package com.usercentrics.sdk.settings

import com.usercentrics.sdk.models.settings.ServiceConsent
import com.usercentrics.sdk.models.settings.ServiceModel
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

/**
 * The services whose template names this category, in template order. A service starts with consent given when it
 * is essential, denied otherwise.
 */
internal fun mapCategoryServices(
    apiSettings: UsercentricsSettings,
    apiServices: List<UsercentricsService>,
    translations: LegalBasisLocalization,
    category: UsercentricsCategory
): List<ServiceModel> {
    return apiSettings.services
        .filter { it.categoryId == category.categoryId }
        .map { template ->
            val service = ServiceUtils.findMatchingService(template, apiServices)
            val essential = ServiceUtils.isCategoryEssential(template, category)
            ServiceModel(
                id = template.templateId,
                name = ServiceUtils.getDisplayName(service),
                version = template.version,
                processorId = ServiceUtils.getIdOrEmpty(service),
                consent = ServiceConsent(status = essential),
                description = ServiceUtils.getDescriptionOrDefault(template, service),
                isEssential = essential
            )
        }
}
