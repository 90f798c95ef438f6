/*
 * Derives the values shown for a service from a consent template and its matching aggregator
 * service, stepping through alternative fields and ending at empty strings or lists.
 * findMatchingService pairs a template with a service, and the other helpers then read from that
 * template and service pair. Separate helpers hash freshly generated random strings to produce
 * IDs.
 */
package com.usercentrics.sdk.settings

import com.usercentrics.sdk.common.crypto.RandomStringSource
import com.usercentrics.sdk.common.crypto.StringHasher
import com.usercentrics.sdk.core.application.LoggerHolder
import com.usercentrics.sdk.models.api.ServiceProperty
import com.usercentrics.sdk.v2.settings.data.ConsentTemplate
import com.usercentrics.sdk.v2.settings.data.ServiceConsentTemplate
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

internal object ServiceUtils {

    /**
     * A match needs both templateId and version to be equal, and the first match wins. With no
     * match, the miss is logged at debug level and a new service holding only the template's id,
     * version and description is returned, so callers never receive null.
     */
    fun findMatchingService(
        apiService: ConsentTemplate,
        apiServices: List<UsercentricsService>
    ): UsercentricsService {
        return apiServices.firstOrNull {
            apiService.templateId == it.templateId && apiService.version == it.version
        } ?: run {
            val message =
                "Cannot find/match a service with the aggregator information: templateId=${apiService.templateId}, version=${apiService.version}"
            LoggerHolder.getInstance().getLogger().debug(message)

            UsercentricsService(
                templateId = apiService.templateId,
                version = apiService.version,
                description = apiService.description
            )
        }
    }

    fun createHashedId(): String {
        val id = RandomStringSource.generate()
        return hashValue(id)
    }

    fun createHashedIdFallback(): String {
        val id = RandomStringSource.generate()
        return hashValue(id)
    }

    fun hashValue(input: String): String {
        return StringHasher.hash(input)
    }

    /**
     * Null, "" and whitespace-only IDs such as "  " all come back as "".
     */
    fun getIdOrEmpty(apiAggregatorService: UsercentricsService): String {
        return if (!apiAggregatorService.id.isNullOrBlank()) apiAggregatorService.id else ""
    }

    /**
     * The purposes property list is used first; when it is empty, purposeNames is returned
     * instead.
     */
    fun getPurposesList(apiService: UsercentricsService): List<String> {
        val purposes = getPropertyList(apiService, ServiceProperty.DATA_PURPOSES_LIST)
        return purposes.takeIf { it.isNotEmpty() } ?: apiService.purposeNames
    }

    /**
     * Order of preference is the template description, then serviceDescription, then
     * defaultDescription, then "". The template description is only checked for emptiness, so a
     * whitespace-only one still wins, while the other two must contain non-blank text.
     */
    fun getDescriptionOrDefault(
        apiService: ConsentTemplate,
        apiAggregatorService: UsercentricsService
    ): String {
        return when {
            apiService.description?.isNotEmpty() == true -> apiService.description!!
            apiAggregatorService.serviceDescription.isNotBlank() -> apiAggregatorService.serviceDescription
            !apiAggregatorService.defaultDescription.isNullOrBlank() -> apiAggregatorService.defaultDescription
            else -> ""
        }
    }

    /**
     * Only a ServiceConsentTemplate carries legalBasis, so other template types go straight to the
     * service's lists. Each key is looked up in translations.data and kept as-is when no entry
     * exists. For example, ["a","b"] with data {a→"A"} gives ["A","b"]. If there is no legal
     * basis, legalBasisList is used when non-empty, and otherwise a single-element list of
     * legalBasisText.
     */
    fun getTranslatedPurposes(
        apiService: ConsentTemplate,
        apiAggregatorService: UsercentricsService,
        translations: LegalBasisLocalization
    ): List<String> {
        val apiServiceCast = (apiService as? ServiceConsentTemplate)
        val consentTemplateLocalizations = apiServiceCast?.legalBasis

        return if (consentTemplateLocalizations?.isNotEmpty() == true) {
            consentTemplateLocalizations.map { translations.data?.get(it) ?: it }
        } else if (apiAggregatorService.legalBasisList.isNotEmpty()) {
            apiAggregatorService.legalBasisList
        } else {
            listOf(apiAggregatorService.legalBasisText)
        }
    }

    /**
     * A displayName that is empty or whitespace-only falls back to name.
     */
    fun getDisplayName(apiAggregatorService: UsercentricsService): String {
        return apiAggregatorService.displayName.ifBlank { apiAggregatorService.name }
    }

    /**
     * Only an exactly empty title falls through to alternativeTitle, so a whitespace-only title is
     * kept. A null alternativeTitle ends as "".
     */
    fun getTitle(apiAggregatorService: UsercentricsService): String {
        val title = apiAggregatorService.title
            .takeIf { it != "" }
            ?: apiAggregatorService.alternativeTitle
        return title ?: ""
    }

    /**
     * An empty primaryName falls back to the first entry of names, and to "" when names is empty.
     */
    fun getPrimaryName(apiAggregatorService: UsercentricsService): String {
        return apiAggregatorService.primaryName.takeIf { it != "" }
            ?: apiAggregatorService.names.firstOrNull()
            ?: ""
    }

    /**
     * A service is essential when its category is essential. Otherwise the template's own flag
     * decides, with null counted as false.
     */
    fun isCategoryEssential(
        apiService: ServiceConsentTemplate,
        apiCategory: UsercentricsCategory
    ): Boolean {
        return if (apiCategory.isEssential) {
            true
        } else {
            apiService.essential ?: false
        }
    }

    fun getPropertyList(
        apiService: UsercentricsService,
        property: ServiceProperty
    ): List<String> {
        val list: List<String> = when (property) {
            ServiceProperty.DATA_COLLECTED_LIST -> {
                apiService.dataCollected
            }
            ServiceProperty.DATA_PURPOSES_LIST -> {
                apiService.purposes
            }
            ServiceProperty.DATA_RECIPIENTS_LIST -> {
                apiService.recipients
            }
            ServiceProperty.TECHNOLOGY_USED -> {
                apiService.technologyUsed
            }
        }
        return list.takeIf { it.isNotEmpty() } ?: emptyList()
    }
}
