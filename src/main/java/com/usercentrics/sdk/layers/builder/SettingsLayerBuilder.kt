/*
 * Builds the CCPA tabbed settings view. The header carries the title, description, legal links and
 * an optional data-processor selector. The footer carries the opt-out label, the powered-by label
 * and one OK button. Two tabs list categories and services as toggles. build() calls the header,
 * footer and tab builders in that order, and each reads only constructor state. settings.ccpa is
 * dereferenced with !! throughout, so it must be non-null.
 */
package com.usercentrics.sdk.layers.builder

import com.usercentrics.sdk.extensions.isSelectable
import com.usercentrics.sdk.models.settings.ButtonSettings
import com.usercentrics.sdk.models.settings.ButtonType
import com.usercentrics.sdk.models.settings.CategoriesTabContent
import com.usercentrics.sdk.models.settings.CategoryModel
import com.usercentrics.sdk.models.settings.CustomizationSettings
import com.usercentrics.sdk.models.settings.FooterSettings
import com.usercentrics.sdk.models.settings.HeaderSettings
import com.usercentrics.sdk.models.settings.LabelSettings
import com.usercentrics.sdk.models.settings.LabeledValue
import com.usercentrics.sdk.models.settings.LanguageSettings
import com.usercentrics.sdk.models.settings.LinkSettings
import com.usercentrics.sdk.models.settings.LinkType
import com.usercentrics.sdk.models.settings.PoweredByLink
import com.usercentrics.sdk.models.settings.ServiceId
import com.usercentrics.sdk.models.settings.ServiceModel
import com.usercentrics.sdk.models.settings.ServiceToggle
import com.usercentrics.sdk.models.settings.ServiceToggleList
import com.usercentrics.sdk.models.settings.ServicesTabContent
import com.usercentrics.sdk.models.settings.SingleServiceToggle
import com.usercentrics.sdk.models.settings.TabSettings
import com.usercentrics.sdk.models.settings.TabbedLayoutSettings
import com.usercentrics.sdk.models.settings.ToggleSection
import com.usercentrics.sdk.models.settings.ToggleSettings
import com.usercentrics.sdk.v2.settings.data.LogoPosition
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.layers.ButtonGroups
import com.usercentrics.sdk.layers.PoweredByMapper

internal class SettingsLayerBuilder(
    private val settings: UsercentricsSettings,
    private val customization: CustomizationSettings,
    private val controllerId: String,
    private val categories: List<CategoryModel>,
    private val services: List<ServiceModel>,
    private val ccpaEnabled: Boolean
) {

    /**
     * The logo position here is always LEFT, whereas the consent layer reads
     * firstLayer.logoPosition.
     */
    private fun buildFirstLayer(): HeaderSettings {
        return HeaderSettings(
            settings.ccpa!!.secondLayerTitle,
            null,
            settings.ccpa.secondLayerDescription,
            buildLinkGroups(),
            defaultPosition,
            settings.customization?.logoUrl,
            buildDataProcessors(),
            null
        )
    }

    private fun buildDataProcessors(): LanguageSettings? {
        // Wraps each data-processor name in a ServiceId and sorts by id, so names "B" and "A"
        // become [A, B].
        val sortedDataProcessors = settings
            .dataProcessorNames
            .map(::ServiceId)
            .sortedBy { it.id }

        // The selector appears only when hideDataProcessors is false and the sorted list passes
        // isSelectable. The selected value wraps selectedDataProcessor as given.
        return if (!settings.ccpa!!.hideDataProcessors && sortedDataProcessors.isSelectable())
            LanguageSettings(sortedDataProcessors, ServiceId(settings.selectedDataProcessor))
        else null
    }

    private fun buildLinkGroups(): List<List<LinkSettings>> {
        val urlType = LinkType.URL

        // Links reporting isEmpty are filtered out, so a missing privacy or imprint link simply
        // leaves fewer entries.
        val legalLinks = listOf(
            LinkSettings(
                settings.labels.privacyPolicyLinkText,
                settings.privacyPolicyUrl,
                urlType
            ),
            LinkSettings(
                settings.labels.imprintLinkText,
                settings.imprintUrl,
                urlType
            )
        ).filter { !it.isEmpty }

        // The legal links form the only group, and that group is dropped when empty. The result is
        // either [] or one group of one or two links.
        return listOf(
            legalLinks
        ).filter { it.isNotEmpty() }
    }

    private fun buildCategoryList(): ToggleSection {
        // Each category toggle nests one ServiceToggle per service in that category and passes the
        // category label last.
        val toggles = categories.map { category ->
            ToggleSettings(
                category,
                null,
                ServiceToggleList(
                    category.services.map { service ->
                        ServiceToggle(service, null)
                    }
                ),
                category.label
            )
        }

        return ToggleSection(null, toggles)
    }

    private fun buildServiceList(): ToggleSection {
        // Each service toggles on its own through a SingleServiceToggle wrapping its
        // ServiceToggle.
        val toggles = services.map { service ->
            ToggleSettings(
                service,
                null,
                SingleServiceToggle(
                    ServiceToggle(service, null)
                )
            )
        }

        // The services section also shows the controller id under the "Controller ID" label.
        return ToggleSection(
            null,
            toggles,
            LabeledValue("Controller ID", this.controllerId)
        )
    }

    private fun buildFooterItems(): List<TabSettings> {
        // The categories tab comes first and the services tab second. Each tab holds exactly one
        // toggle section.
        return listOf(
            TabSettings(
                settings.secondLayer.tabsCategoriesLabel,
                CategoriesTabContent(
                    listOf(
                        buildCategoryList()
                    )
                )
            ),
            TabSettings(
                settings.secondLayer.tabsServicesLabel,
                ServicesTabContent(
                    listOf(
                        buildServiceList()
                    )
                )
            )
        )
    }

    private fun buildSecondLayer(): FooterSettings {
        // The opt-out label appears only when removeOptOutToggle is false.
        val shouldShowSaleOptOut = !settings.ccpa!!.removeOptOutToggle
        val saleOptOutSettings = if (shouldShowSaleOptOut) {
            LabelSettings(settings.ccpa.optOutToggleLabel)
        } else {
            null
        }

        val poweredBy = PoweredByLink(settings.enablePoweredBy)

        val okButton = ButtonSettings(settings.ccpa.okButtonLabel, ButtonType.OK, customization.buttons.ok)
        // Only the save slot is filled, so both firstLayerGroups and secondLayerGroups come out as
        // [[OK]].
        val buttonGroups = ButtonGroups(
            saveButton = okButton
        )

        return FooterSettings(
            PoweredByMapper.mapPoweredBy(poweredBy),
            saleOptOutSettings,
            ccpaEnabled,
            buttonGroups.firstLayerGroups,
            buttonGroups.secondLayerGroups
        )
    }

    fun build(): TabbedLayoutSettings {
        return TabbedLayoutSettings(
            buildFirstLayer(),
            buildSecondLayer(),
            buildFooterItems()
        )
    }

    companion object {
        private val defaultPosition = LogoPosition.LEFT
    }
}
