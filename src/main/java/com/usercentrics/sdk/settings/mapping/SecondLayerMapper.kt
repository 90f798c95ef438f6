/*
 * Builds the second layer model from the settings, customization, controller id and the category
 * and service lists. The result has texts with an optional language switcher, an accept/deny/save
 * button section, and two tabs. build calls the text, button and section builders in that order,
 * and nothing is stored between builds. The TCF flag decides whether category items carry a
 * privacy link and whether service rows get an options block.
 */
package com.usercentrics.sdk.settings.mapping

import com.usercentrics.sdk.layers.ButtonGroups
import com.usercentrics.sdk.core.settings.layers.builders.footer.mapPoweredBy
import com.usercentrics.sdk.extensions.isMultiple
import com.usercentrics.sdk.extensions.nullIfEmpty
import com.usercentrics.sdk.models.settings.ButtonAction
import com.usercentrics.sdk.models.settings.ButtonSettings
import com.usercentrics.sdk.models.settings.ButtonsSection
import com.usercentrics.sdk.models.settings.CategoryList
import com.usercentrics.sdk.models.settings.CategoryModel
import com.usercentrics.sdk.models.settings.CustomizationSettings
import com.usercentrics.sdk.models.settings.ControllerInfo
import com.usercentrics.sdk.models.settings.LanguageSettings
import com.usercentrics.sdk.models.settings.LayerTexts
import com.usercentrics.sdk.models.settings.LegalBasisDetails
import com.usercentrics.sdk.models.settings.LegalLink
import com.usercentrics.sdk.models.settings.LegalLinkType
import com.usercentrics.sdk.models.settings.PoweredBy
import com.usercentrics.sdk.models.settings.PoweredByLink
import com.usercentrics.sdk.models.settings.SecondLayer
import com.usercentrics.sdk.models.settings.SectionItem
import com.usercentrics.sdk.models.settings.ServiceId
import com.usercentrics.sdk.models.settings.ServiceItem
import com.usercentrics.sdk.models.settings.ServiceItemList
import com.usercentrics.sdk.models.settings.ServiceItemView
import com.usercentrics.sdk.models.settings.ServiceList
import com.usercentrics.sdk.models.settings.ServiceModel
import com.usercentrics.sdk.models.settings.ServiceOptions
import com.usercentrics.sdk.models.settings.SettingsSection
import com.usercentrics.sdk.models.settings.ToggleSettings
import com.usercentrics.sdk.v2.settings.data.BannerPosition
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

class SecondLayerMapper(
    private val settings: UsercentricsSettings,
    translations: LegalBasisLocalization,
    private val customization: CustomizationSettings,
    private val controllerId: String,
    private val categories: List<CategoryModel>,
    private val services: List<ServiceModel>,
    serviceLabels: LegalBasisDetails
) {
    /**
     * Read once when the mapper is created, so both list builders see the same value on every
     * build.
     */
    private val tcfEnabled: Boolean = settings.isTcfEnabled

    /**
     * A custom getter, so the label is resolved on each read. A null, empty or whitespace-only
     * accept text falls back to the shared accept all label: "  " gives that label, while "OK" is
     * kept.
     */
    private val acceptLabel: String get() {
        val settingsLabel = settings.secondLayer.acceptButtonText
        return if (settingsLabel.isNullOrBlank()) {
            settings.labels.acceptAllButton
        } else {
            settingsLabel
        }
    }

    /**
     * The categories tab always comes first and the services tab second, each holding one section
     * in a one-element list.
     */
    private fun buildSections(): List<SectionItem> {
        return listOf(
            SectionItem(
                title = settings.secondLayer.tabsCategoriesLabel,
                children = CategoryList(listOf(buildCategoryList()))
            ),
            SectionItem(
                title = settings.secondLayer.tabsServicesLabel,
                children = ServiceList(listOf(buildServiceList()))
            )
        )
    }

    private fun buildCategoryList(): SettingsSection {
        // Every category becomes one toggle whose options list its own services, and those items
        // carry a privacy link only when TCF is enabled. An empty category list gives a section
        // with no items.
        val shownCategories = categories.map { category ->
            val services = category.services.map { service -> ServiceItem(
                service = service,
                typeLabel = null,
                withPrivacyLink = tcfEnabled
            ) }
            val item = ServiceItemList(services)
            ToggleSettings(
                model = category,
                options = item,
                label = category.label
            )
        }
        return SettingsSection(
            title = null,
            items = shownCategories,
            writtenConsentLabel = null
        )
    }

    private fun buildServiceList(): SettingsSection {
        // Each service gets a toggle whose item view never shows a privacy link. The options block
        // is attached only when TCF is off and is null otherwise.
        val shownServices = services.map { service ->
            ToggleSettings(
                model = service,
                options = if (!tcfEnabled) ServiceOptions(service) else null,
                view = ServiceItemView(
                    item = ServiceItem(
                        service = service,
                        typeLabel = null,
                        withPrivacyLink = false
                    )
                )
            )
        }

        // The header pairs a fixed English label, not one from the settings, with the controller
        // id given to this mapper.
        val header = ControllerInfo("Controller ID", controllerId)
        return SettingsSection(
            title = null,
            items = shownServices,
            writtenConsentLabel = header
        )
    }

    private fun buildButtons(): ButtonsSection {
        // Unlike the first layer, deny is hidden only when the flag is explicitly true; a null
        // flag keeps the button.
        val deny = if (settings.secondLayer.hideDenyButton == true) {
            null
        } else {
            ButtonSettings(
                resolveDenyLabel(),
                ButtonAction.DENY_ALL,
                customization.buttons.denyAll
            )
        }

        val accept = ButtonSettings(
            acceptLabel,
            ButtonAction.ACCEPT_ALL,
            customization.buttons.acceptAll
        )
        val save = ButtonSettings(
            settings.labels.saveButton,
            ButtonAction.SAVE_SETTINGS,
            customization.buttons.save
        )

        // Here save fills tertiary, the slot the first layer gives to manage settings.
        val groups = ButtonGroups(
            primaryButton = accept,
            secondaryButton = deny,
            tertiaryButton = save,
        )
        return ButtonsSection(
            footer = buildFooter(),
            callback = null,
            hide = false,
            firstLayerButtons = groups.firstLayerGroups,
            secondLayerButtons = groups.secondLayerGroups
        )
    }

    private fun buildLayerTexts(): LayerTexts {
        val layerTitle = settings.labels.secondLayerTitle ?: ""

        // the description falls back to the default one when the second layer description is empty
        val layerDescription = settings.labels.secondLayerDescription.nullIfEmpty()
            ?: settings.labels.firstLayerDescription

        // Position is always the companion default rather than a settings value, and the header
        // title and second description are always null here.
        return LayerTexts(
            title = layerTitle,
            description = layerDescription,
            links = buildLegalLinks(),
            position = defaultPosition,
            backgroundImageUrl = settings.customization?.backgroundImageUrl,
            languageSettings = buildSortedLabels(),
            headerTitle = null,
            description2 = null
        )
    }

    private fun buildSortedLabels(): LanguageSettings? {
        // Available languages are wrapped as ids and sorted by the comparator below, so the
        // switcher order does not follow the order in the settings.
        val availableSorted = settings.languagesAvailable
            .map { ServiceId(it) }
            .sortedWith(ServiceNameComparator())
        // Both conditions must hold: a hide flag that is null or false, and more than one language
        // to choose from.
        val shouldShow = settings.secondLayer.hideLanguageSwitch != true &&
                availableSorted.isMultiple()
        return if (shouldShow) {
            // The current language is wrapped the same way and passed as the selection, without a
            // check against the available list.
            LanguageSettings(availableSorted, ServiceId(settings.language))
        } else null
    }

    private fun buildLegalLinks(): List<List<LegalLink>> {
        val imprintLink = LegalLink(
            label = settings.labels.imprintLinkText,
            url = settings.imprintUrl,
            type = LegalLinkType.URL
        )
        val privacyPolicy = LegalLink(
            label = settings.labels.privacyPolicyLinkText,
            url = settings.privacyPolicyUrl,
            type = LegalLinkType.URL
        )
        // Links with an empty label are dropped, and the outer filter removes the row when none
        // remain. With both labels empty the result is an empty list, not one empty row as in the
        // first layer. A link with a label is kept whatever its url.
        return listOf(listOf(imprintLink, privacyPolicy).filter { it.label.isNotEmpty() })
            .filter { it.isNotEmpty() }
    }

    private fun buildFooter(): PoweredBy {
        return PoweredByLink(settings.enablePoweredBy).mapPoweredBy()
    }

    private fun resolveDenyLabel(): String {
        val settingsLabel = settings.secondLayer.denyButtonText
        // Same rule as the accept label: a null or blank deny text from the second layer settings
        // falls back to the shared deny all label.
        return if (settingsLabel.isNullOrBlank()) {
            settings.labels.denyAllButton
        } else {
            settingsLabel
        }
    }

    // # SECOND LAYER BUILDER
    fun build(): SecondLayer = SecondLayer(
        layerTexts = buildLayerTexts(),
        buttons = buildButtons(),
        sections = buildSections(),
    )


    /**
     * Orders ids by their id values through compareValues, which gives natural ascending order.
     */
    private class ServiceNameComparator : Comparator<ServiceId> {
        override fun compare(o1: ServiceId, o2: ServiceId): Int {
            return compareValues(o1.id, o2.id)
        }
    }


    // ## CONSTANTS AND UNCONFIGURABLE ELEMENTS

    companion object {
        private val defaultPosition = BannerPosition.LEFT
    }
}
