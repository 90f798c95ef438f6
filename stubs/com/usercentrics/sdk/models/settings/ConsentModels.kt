// Stand-in for the consent SDK's consent models (GDPR consent settings, services, categories, consent enums),
// which no registry serves. Where the in-tree callers read different parts of one model, the model carries each
// part they read, with a default.
package com.usercentrics.sdk.models.settings

import kotlinx.serialization.Serializable

/** What a consent entry records. */
@Serializable
public enum class ConsentAction { ACCEPT_ALL_SERVICES, DENY_ALL_SERVICES, UPDATE_SERVICES, NON_EU_REGION, INITIAL_PAGE_LOAD }

/** Whether the user decided (EXPLICIT) or the SDK decided for them (IMPLICIT). */
@Serializable
public enum class ConsentType { EXPLICIT, IMPLICIT }

/**
 * GDPR consent settings: whether the banner is shown only to EU users, after how many days a decision is asked
 * for again (null: never), the consent mode and theme, and the banner's UI parts.
 */
public data class ConsentSettings @JvmOverloads constructor(
    val isEuOnly: Boolean = false,
    val reshowTime: Int? = null,
    val consentMode: String? = null,
    val theme: String? = null,
    val customization: CustomizationSettings? = null,
    val banner: BannerSettings? = null,
    val firstLayer: FirstLayerSettings? = null,
    val secondLayer: SecondLayer? = null
)

/** What can carry a consent toggle. */
public interface ToggleModel

public data class ServiceConsent(val status: Boolean)

public data class ServiceModel(
    val id: String,
    val name: String,
    val version: String,
    val processorId: String,
    val consent: ServiceConsent,
    val description: String = "",
    val isEssential: Boolean = false
) : ToggleModel

public data class CategoryModel(
    val label: String,
    val isEssential: Boolean,
    val description: String,
    val services: List<ServiceModel>,
    val slug: String
) : ToggleModel

/** One service's decision as the UI reports it. */
public data class ConsentOption(val serviceId: String, val status: Boolean)

public data class ConsentLabel(val consentInfo: String?)

/** Cookie and storage disclosure of a service. */
public data class StorageInformation(val title: String, val items: List<ServiceItem>)
