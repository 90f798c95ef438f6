// Stand-in for the consent SDK's settings data model (the settings JSON the server sends), which no registry serves.
// Every field has a default, so a settings file may leave out what it does not use.
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

@Serializable
public enum class Alignment { LEFT, CENTER, RIGHT }

@Serializable
public enum class LogoPosition { LEFT, CENTER, RIGHT }

/** Where the first layer banner's content sits. */
@Serializable
public enum class BannerPosition { LEFT, CENTER, RIGHT }

@Serializable
public enum class LayerType { BANNER, WALL, LINK }

@Serializable
public data class UsercentricsLabels(
    val acceptAllButton: String = "",
    val denyAllButton: String = "",
    val saveButton: String = "",
    val moreInfoButton: String = "",
    val backButton: String = "",
    val closeButton: String = "",
    val firstLayerTitle: String = "",
    val firstLayerDescription: String = "",
    val secondLayerTitle: String = "",
    val secondLayerDescription: String = "",
    val categoriesTitle: String = "",
    val servicesTitle: String = "",
    val vendorsTitle: String = "",
    val purposesTitle: String = "",
    val featuresTitle: String = "",
    val specialPurposesTitle: String = "",
    val specialFeaturesTitle: String = "",
    val stacksTitle: String = "",
    val legitimateInterestTitle: String = "",
    val consentTitle: String = "",
    val historyTitle: String = "",
    val historyDescription: String = "",
    val dateLabel: String = "",
    val decisionLabel: String = "",
    val acceptedLabel: String = "",
    val deniedLabel: String = "",
    val yesLabel: String = "",
    val noLabel: String = "",
    val poweredBy: String = "",
    val privacyPolicyLinkText: String = "",
    val imprintLinkText: String = "",
    val imprintLink: String = "",
    val cookiePolicyLinkText: String = "",
    val cookiePolicyLink: String = "",
    val controllerName: String = "",
    val controllerAddress: String = "",
    val controllerPhone: String = "",
    val controllerEmail: String = "",
    val controllerCity: String = "",
    val controllerZipCode: String = "",
    val controllerCountry: String = "",
    val controllerState: String = "",
    val contactDetailsText: String = "",
    val contactDetailsLink: String = "",
    val dpoContactTitle: String = "",
    val dpoContactText: String = "",
    val dpoContactLink: String = "",
    val dpoRequestLinkText: String = "",
    val dpoRequestLink: String = "",
    val dpoName: String = "",
    val dpoAddress: String = "",
    val dpoCity: String = "",
    val dpoZipCode: String = "",
    val dataProtectionTitle: String = "",
    val dataProtectionDescription: String = "",
    val privacyNoticeTitle: String = "",
    val privacyNoticeDescription: String = "",
    val privacyNoticeLinkText: String = "",
    val privacyNoticeLink: String = ""
)

/** CCPA options; reshowTime is in milliseconds. */
@Serializable
public data class CCPASettings @JvmOverloads constructor(
    val isEnabled: Boolean = false,
    val showOnFirstVisit: Boolean = false,
    val reshowTime: Int? = null,
    val optOut: Boolean? = null,
    val removeOptOutToggle: Boolean = false,
    val optOutToggleLabel: String = "",
    val okButtonLabel: String = "",
    val manageSettingsButtonLabel: String = "",
    val showSecondaryText: Boolean = false,
    val secondaryText: String? = null,
    val title: String = "",
    val description: String? = null,
    val secondLayerTitle: String = "",
    val secondLayerDescription: String = "",
    val hideDataProcessors: Boolean = false
)

@Serializable
public data class TCF2Settings(
    val title: String = "",
    val firstLayerTitle: String = "",
    val firstLayerDescription: String? = null,
    val firstLayerInfo: String? = null,
    val firstLayerNote: String? = null,
    val firstLayerAdditionalDescription: String? = null,
    val showAdditionalDescription: Boolean = false,
    val hideToggles: Boolean = false,
    val hideCategories: Boolean = false,
    val hideDenyAll: Boolean = false,
    val showConsentLabels: Boolean = false,
    val manageSettingsLabel: String = "",
    val vendorListLinkLabel: String = "",
    val saveButtonLabel: String = "",
    val denyAllButtonLabel: String = "",
    val acceptAllButtonLabel: String = "",
    val categoriesSectionTitle: String = "",
    val featuresSectionTitle: String = "",
    val purposesSectionTitle: String = ""
)

@Serializable
public data class CustomizationColor(
    val primary: String? = null,
    val secondary: String? = null,
    val dialogBackground: String? = null,
    val defaultBackground: String? = null,
    val defaultBorder: String? = null,
    val firstButtonBackground: String? = null,
    val firstButtonText: String? = null,
    val secondButtonBackground: String? = null,
    val secondButtonText: String? = null,
    val thirdButtonBackground: String? = null,
    val thirdButtonText: String? = null,
    val fourthButtonBackground: String? = null,
    val fourthButtonText: String? = null,
    val fifthButtonBackground: String? = null,
    val fifthButtonText: String? = null,
    val schemeBackground: String? = null,
    val schemeText: String? = null,
    val schemeLink: String? = null,
    val schemeHoverBackground: String? = null,
    val schemeBorder: String? = null,
    val schemeAccent: String? = null,
    val fontColor: String? = null,
    val accent: String? = null
)

@Serializable
public data class CustomizationFont(val name: String? = null, val size: Int? = null)

/** Look of the layers; opacity is the overlay opacity as text, e.g. "0.7". */
@Serializable
public data class UsercentricsCustomization(
    val logoUrl: String? = null,
    val backgroundImageUrl: String? = null,
    val color: CustomizationColor? = null,
    val font: CustomizationFont? = null,
    val buttonCornerRadius: Int? = null,
    val cornerRadius: Int? = null,
    val opacity: String? = null
)

@Serializable
public data class FirstLayerConfig(
    val logoPosition: LogoPosition = LogoPosition.LEFT,
    val alignment: Alignment? = null,
    val position: BannerPosition? = null,
    val layerType: LayerType? = null,
    val hideButtonDeny: Boolean? = null
)

@Serializable
public data class SecondLayerConfig(
    val tabsCategoriesLabel: String = "",
    val tabsServicesLabel: String = "",
    val acceptButtonText: String? = null,
    val denyButtonText: String? = null,
    val hideDenyButton: Boolean? = null,
    val hideLanguageSwitch: Boolean? = null
)

@Serializable
public data class UsercentricsCategory(
    val categorySlug: String,
    val label: String? = null,
    val description: String? = null,
    val isEssential: Boolean = false,
    val isEnabled: Boolean = true,
    val categoryId: String = categorySlug
)

/** A versioned service or sub-service entry of the settings. */
public interface ConsentTemplate {
    public val templateId: String
    public val version: String
    public val description: String?
}

@Serializable
public data class SubConsentTemplate(
    override val templateId: String,
    override val version: String,
    override val description: String? = null
) : ConsentTemplate

@Serializable
public data class ServiceConsentTemplate(
    override val templateId: String,
    override val version: String,
    override val description: String? = null,
    val categoryId: String = "",
    val categories: List<String>? = null,
    val legalBasis: List<String>? = null,
    val essential: Boolean? = null,
    val isHidden: Boolean? = null,
    val consentType: String? = null,
    val purposeIds: List<Int> = emptyList(),
    val subConsents: List<SubConsentTemplate> = emptyList()
) : ConsentTemplate

@Serializable
public data class UsercentricsSettings(
    val settingsId: String = "",
    val version: String = "",
    val tcfSettingsVersion: Int? = null,
    val language: String = "",
    val languagesAvailable: List<String> = emptyList(),
    val labels: UsercentricsLabels = UsercentricsLabels(),
    val ccpa: CCPASettings? = null,
    val tcf2: TCF2Settings? = null,
    val isTcfEnabled: Boolean = false,
    val customization: UsercentricsCustomization? = null,
    val firstLayer: FirstLayerConfig? = null,
    val secondLayer: SecondLayerConfig = SecondLayerConfig(),
    val isHeaderTitleEnabled: Boolean = false,
    val headerTitle: String? = null,
    val enablePoweredBy: Boolean = false,
    val privacyPolicyUrl: String = "",
    val imprintUrl: String = "",
    val cookiePolicyUrl: String = "",
    val dataProcessorNames: List<String> = emptyList(),
    val selectedDataProcessor: String = "",
    val categories: List<UsercentricsCategory>? = null,
    val services: List<ServiceConsentTemplate> = emptyList(),
    val consentMode: String? = null,
    val theme: String? = null,
    val versionChanges: List<String> = emptyList(),
    val firstLayerTemplate: String = "",
    /** The GDPR banner is shown to users in the EU only. */
    val euOnly: Boolean = false,
    /** Days after a decision until the first layer asks again; null: never. */
    val reshowDays: Int? = null
)

/** An aggregator service: the descriptive data of one service template version. */
@Serializable
public data class UsercentricsService(
    val templateId: String,
    val version: String,
    val description: String? = null,
    val id: String? = null,
    val name: String = "",
    val displayName: String = "",
    val title: String = "",
    val alternativeTitle: String? = null,
    val primaryName: String = "",
    val names: List<String> = emptyList(),
    val purposeNames: List<String> = emptyList(),
    val serviceDescription: String = "",
    val defaultDescription: String? = null,
    val legalBasisList: List<String> = emptyList(),
    val legalBasisText: String = "",
    val dataCollected: List<String> = emptyList(),
    val purposes: List<String> = emptyList(),
    val recipients: List<String> = emptyList(),
    val technologyUsed: List<String> = emptyList(),
    val categories: List<String> = emptyList(),
    val consentCategoryId: String? = null,
    val isOptoutActive: Boolean? = null,
    val consentType: String? = null,
    val purposeIds: List<Int> = emptyList(),
    val categoryIds: List<String> = emptyList()
)

public data class ServiceSettings(val serviceId: String, val serviceVersion: String)

public data class SettingsWithServices(val settings: UsercentricsSettings, val services: List<UsercentricsService>)
