// Stand-in for the consent SDK's UI settings models (customization, buttons, links, layer texts, sections, toggles),
// which no registry serves. Where the in-tree callers build or read different parts of one model, the model carries
// each part, with a default.
package com.usercentrics.sdk.models.settings

import com.usercentrics.sdk.TcfItem
import com.usercentrics.sdk.v2.settings.data.Alignment
import com.usercentrics.sdk.v2.settings.data.BannerPosition
import com.usercentrics.sdk.v2.settings.data.LogoPosition

// ---- customization ----

public data class ButtonStyle(val backgroundColor: String?, val text: String?, val cornerRadius: Int)

public data class ButtonStyles(
    val acceptAll: ButtonStyle,
    val denyAll: ButtonStyle,
    val manageSettings: ButtonStyle,
    val save: ButtonStyle,
    val ok: ButtonStyle
)

/** Tints of a colour: 100 is the colour itself, lower numbers are lighter. */
public data class ColorShades(val color100: String, val color80: String, val color16: String, val color2: String)

/** Colours of the layers; the toggle colours are taken from it. */
public data class ColorScheme(
    val background: String,
    val text: String,
    val link: String,
    val hoverBackground: String,
    val border: String,
    val accent: String
) {
    val activeBackground: String get() = accent
    val inactiveBackground: String get() = border
    val disabledBackground: String get() = hoverBackground
    val activeIcon: String get() = background
    val inactiveIcon: String get() = background
    val disabledIcon: String get() = text
}

/**
 * The UI colours and button styles as SettingsMapper builds them; the theme reads them through the derived members
 * (button order: first accept all, second deny all, third manage, fourth save, fifth ok).
 */
public data class UiSettings(
    val primaryColor: com.usercentrics.sdk.ui.color.ShadedColor,
    val secondaryColor: com.usercentrics.sdk.ui.color.ShadedColor,
    val firstLayerButton: ButtonStyle,
    val firstLayerSecondaryButton: ButtonStyle,
    val secondLayer: ButtonStyle,
    val secondLayerRight: ButtonStyle,
    val secondLayerSecondary: ButtonStyle,
    val colorScheme: ColorScheme,
    val defaultBackgroundColor: String,
    val defaultBackgroundShade: String,
    val fontColor: String,
    val accentColor: String,
    val backgroundColor: String,
    val overlayOpacity: Double,
    val borderColor: String
) {
    val colorShades: ColorShades
        get() = ColorShades(primaryColor.base, primaryColor.shade, secondaryColor.shade, defaultBackgroundShade)
    val textShades: ColorShades
        get() = ColorShades(fontColor, secondaryColor.base, borderColor, defaultBackgroundShade)
    val layerBackgroundColor: String get() = defaultBackgroundColor
    val layerBackgroundSecondaryColor: String get() = defaultBackgroundShade
    val selectedTabColor: String get() = primaryColor.base
    val linkColor: String get() = colorScheme.link
    val overlayColor: String get() = backgroundColor
    val acceptAllButton: ButtonStyle get() = firstLayerButton
    val denyAllButton: ButtonStyle get() = firstLayerSecondaryButton
    val manageButton: ButtonStyle get() = secondLayer
    val saveButton: ButtonStyle get() = secondLayerSecondary
    val okButton: ButtonStyle get() = secondLayerRight
    val toggleColors: ColorScheme get() = colorScheme
}

public data class FontSettings(val fontName: String, val fontSize: Int)

public data class CustomizationSettings(
    val uiSettings: UiSettings,
    val font: FontSettings,
    val logoUrl: String?,
    val cornerRadius: Int
) {
    val buttons: ButtonStyles
        get() = ButtonStyles(
            acceptAll = uiSettings.acceptAllButton,
            denyAll = uiSettings.denyAllButton,
            manageSettings = uiSettings.manageButton,
            save = uiSettings.saveButton,
            ok = uiSettings.okButton
        )
}

// ---- labels, links, buttons ----

public enum class ButtonType { OK, MANAGE_SETTINGS, SAVE_SETTINGS, DENY_ALL, ACCEPT_ALL }

public typealias ButtonAction = ButtonType

public data class ButtonSettings(val label: String, val type: ButtonType, val customization: ButtonStyle?)

public typealias ButtonModel = ButtonSettings

public data class LabelSettings(val label: String)

public data class LabeledValue(val label: String, val value: String)

public typealias ControllerInfo = LabeledValue

public enum class LinkType { URL, MANAGE_SETTINGS, VENDOR_LIST }

public typealias LegalLinkType = LinkType

/** Empty when it has no label, or is a URL link without an address. */
public data class LinkSettings(val label: String, val url: String?, val type: LinkType) {
    val isEmpty: Boolean get() = label.isBlank() || (type == LinkType.URL && url.isNullOrBlank())
}

public typealias LinkModel = LinkSettings

public typealias LegalLink = LinkSettings

public data class TextLink(val text: String, val link: String)

public data class ContactInfo(val title: String, val text: String, val link: String)

public data class DpoContact(val name: String, val address: String, val city: String, val zipCode: String)

public data class ServiceId(val id: String)

public data class LanguageSettings(val services: List<ServiceId>, val default: ServiceId)

/** The "powered by" footer line; null label when hidden. */
public data class PoweredBy(val label: LabelSettings?)

// ---- banner texts ----

public data class ControllerDetails(
    val name: String = "",
    val address: String = "",
    val id: String = "",
    val phone: String = "",
    val email: String = "",
    val city: String = "",
    val zipCode: String = "",
    val country: String = "",
    val state: String = "",
    val language: String = "",
    val title: String = "",
    val titleNoOptOut: String = "",
    val linkLayerText: String? = null,
    val scrimOpacity: Double? = null,
    val scrimColor: String? = null,
    val a11yLabel: String? = null
)

public data class LegalBasisDetails(
    val contactDetails: TextLink,
    val dpoContact: ContactInfo,
    val imprintLink: TextLink,
    val dataProtectionTitle: String,
    val dataProtectionDescription: String,
    val cookiePolicyLink: TextLink,
    val dpoRequestLink: TextLink,
    val privacyNoticeTitle: String,
    val privacyNoticeDescription: String,
    val privacyNoticeLink: TextLink,
    val dpo: DpoContact
)

/** The first layer's button labels; BannerSettings takes either form below. */
public interface FirstLayerButtonLabels

public data class BannerMessageDetails(
    val title: String,
    val titleNoOptOut: String,
    val manageSettingsLabel: String,
    val okLabel: String
) : FirstLayerButtonLabels

public data class GeneralSettings(
    val acceptAllButton: String = "",
    val denyAllButton: String = "",
    val saveButton: String = "",
    val moreInfoButton: String = "",
    val backButton: String = "",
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
    val closeButton: String = "",
    val subtitle: String = "",
    val description: String = "",
    val tcfTitle: String = "",
    val scrimOpacity: Double? = null,
    val scrimColor: String? = null,
    val a11yLabel: String? = null,
    val pageTitle: String? = null
) : FirstLayerButtonLabels

// ---- layer layouts ----

public interface ContentSettings

public data class HeaderSettings(
    val title: String,
    val subtitle: String?,
    val description: String,
    val links: List<List<LinkSettings>>,
    val logoPosition: LogoPosition,
    val logoUrl: String?,
    val languages: LanguageSettings?,
    val logoDescription: String?
)

public data class FooterSettings(
    val poweredBy: LabelSettings?,
    val optOutToggle: LabelSettings?,
    val ccpaEnabled: Boolean,
    val firstLayerButtons: List<List<ButtonSettings>>,
    val secondLayerButtons: List<List<ButtonSettings>>
)

public data class LayerTexts(
    val title: String,
    val headerTitle: String?,
    val description: String,
    val links: List<List<LegalLink>>,
    val position: BannerPosition,
    val backgroundImageUrl: String?,
    val description2: String?,
    val languageSettings: LanguageSettings?
)

public data class ButtonsSection(
    val footer: PoweredBy,
    val callback: (() -> Unit)?,
    val hide: Boolean,
    val firstLayerButtons: List<List<ButtonSettings>>,
    val secondLayerButtons: List<List<ButtonSettings>>
)

/** The first layer: texts, buttons and sections, or the TCF banner's header, message, links and languages. */
public data class FirstLayerSettings(
    val layerTexts: LayerTexts? = null,
    val buttons: ButtonsSection? = null,
    val sections: List<SectionItem> = emptyList(),
    val header: String? = null,
    val banner: String? = null,
    val message: String? = null,
    val links: List<List<LinkModel>> = emptyList(),
    val messageAlignment: Alignment? = null,
    val poweredBy: LabelSettings? = null,
    val languages: LanguageSettings? = null,
    val logo: String? = null
)

/** The second layer: texts, buttons and tab sections, or the TCF layer's labels and button groups. */
public data class SecondLayer(
    val layerTexts: LayerTexts? = null,
    val buttons: ButtonsSection? = null,
    val sections: List<SectionItem> = emptyList(),
    val uiLabels: LabelSettings? = null,
    val firstLayerGroups: List<List<ButtonSettings>> = emptyList(),
    val secondLayerGroups: List<List<ButtonSettings>> = emptyList()
)

/** The CCPA UI: customization, banner texts, first layer and the tabbed second layer. */
internal data class UISettings(
    val customization: CustomizationSettings,
    val banner: BannerSettings,
    val firstLayer: LayoutSettings,
    val secondLayer: TabbedLayoutSettings
)

/** The TCF UI: first layer, second layer buttons and the purpose, feature and category sections. */
public data class TcfLayoutSettings(
    val firstLayer: FirstLayerSettings,
    val buttons: SecondLayer,
    val sections: List<CategorySection>
)

// ---- toggles, items, sections, tabs ----

/** What a toggle offers to choose from. */
public interface ToggleOptions

/** How a toggle's entries are shown. */
public interface ToggleView

public data class ServiceToggle(val service: ServiceModel, val label: String?)

public data class ServiceToggleList(val toggles: List<ServiceToggle>) : ToggleView

public data class SingleServiceToggle(val toggle: ServiceToggle) : ToggleView

/** One toggle: a category or service, a TCF item with its consent label, what it offers and how it is shown. */
public data class ToggleSettings(
    val model: ToggleModel? = null,
    val options: ToggleOptions? = null,
    val view: ToggleView? = null,
    val label: String? = null,
    val service: ServiceItem? = null,
    val consentLabel: ConsentLabel? = null
)

/** A listed entry: a service, or a TCF purpose, feature or vendor with its sub-entries. */
public class ServiceItem(
    public val id: Int?,
    public val title: String,
    public val content: List<String>,
    public val isVendorOnly: Boolean,
    public val consentInfo: String?,
    public val showToggle: Boolean,
    public val withPrivacyLink: Boolean,
    public val subServices: List<ServiceSubItem>
) {
    public constructor(service: ServiceModel, typeLabel: String?, withPrivacyLink: Boolean) : this(
        id = null,
        title = service.name,
        content = listOfNotNull(typeLabel, service.description.takeIf { it.isNotBlank() }),
        isVendorOnly = false,
        consentInfo = null,
        showToggle = !service.isEssential,
        withPrivacyLink = withPrivacyLink,
        subServices = emptyList()
    )

    public constructor(tcf: TcfItem, showToggle: Boolean, subServices: List<ServiceSubItem> = emptyList()) : this(
        id = tcf.id,
        title = tcf.title,
        content = listOf(tcf.description).filter { it.isNotBlank() },
        isVendorOnly = tcf.isVendorOnly,
        consentInfo = null,
        showToggle = showToggle && !tcf.isVendorOnly,
        withPrivacyLink = false,
        subServices = subServices
    )
}

public data class ServiceItemList(val items: List<ServiceItem>) : ToggleOptions

public data class ServiceItemView(val item: ServiceItem) : ToggleView

public data class ServiceOptions(val service: ServiceModel? = null, val item: ServiceItem? = null) : ToggleOptions

public data class ServiceSubItem(val title: String, val options: ServiceOptions)

public data class CategorySection(val sectionTitle: String, val toggles: List<ToggleSettings>)

public data class ToggleSection(val title: String?, val toggles: List<ToggleSettings>, val controllerId: LabeledValue? = null)

public data class SettingsSection(val title: String?, val items: List<ToggleSettings>, val writtenConsentLabel: ControllerInfo?)

/** What a second layer section holds. */
public interface SectionContent

public data class CategoryList(val sections: List<SettingsSection>) : SectionContent

public data class ServiceList(val sections: List<SettingsSection>) : SectionContent

public data class SectionItem(val title: String, val children: SectionContent)

/** What a tab holds. */
public interface TabContent

public data class CategoriesTabContent(val sections: List<ToggleSection>) : TabContent

public data class ServicesTabContent(val sections: List<ToggleSection>) : TabContent

public data class TabSettings(val title: String, val content: TabContent)

public data class TabbedLayoutSettings(
    val header: HeaderSettings,
    val footer: FooterSettings,
    val tabs: List<TabSettings>
)
