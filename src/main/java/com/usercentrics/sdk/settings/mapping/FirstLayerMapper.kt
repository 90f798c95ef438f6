/*
 * Turns the loaded settings, button customization and general labels into the first layer model:
 * texts, legal links, position and a button section with footer. build is the only public entry.
 * It calls the text builder and then the button section builder, which gathers the buttons and the
 * footer. Nothing is cached, so every build reads the settings again.
 */
package com.usercentrics.sdk.settings.mapping

import com.usercentrics.sdk.layers.ButtonGroups
import com.usercentrics.sdk.core.settings.layers.builders.footer.mapPoweredBy
import com.usercentrics.sdk.models.settings.ButtonAction
import com.usercentrics.sdk.models.settings.ButtonSettings
import com.usercentrics.sdk.models.settings.ButtonsSection
import com.usercentrics.sdk.models.settings.CustomizationSettings
import com.usercentrics.sdk.models.settings.FirstLayerSettings
import com.usercentrics.sdk.models.settings.LayerTexts
import com.usercentrics.sdk.models.settings.LegalLink
import com.usercentrics.sdk.models.settings.LegalLinkType
import com.usercentrics.sdk.models.settings.PoweredBy
import com.usercentrics.sdk.models.settings.PoweredByLink
import com.usercentrics.sdk.ui.settings.GeneralServiceSettings
import com.usercentrics.sdk.v2.settings.data.BannerPosition
import com.usercentrics.sdk.v2.settings.data.LayerType
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

class FirstLayerMapper(
    private val settings: UsercentricsSettings,
    private val customization: CustomizationSettings,
    private val labels: GeneralServiceSettings
) {

    companion object {
        /**
         * Used whenever the settings have no first layer block or no position inside it.
         */
        private val defaultPosition = BannerPosition.LEFT
    }

    private fun buildButtonsSection(): ButtonsSection {
        val buttons = buildButtons()
        return ButtonsSection(
            footer = buildFooter(),
            callback = null,
            hide = false,
            firstLayerButtons = buttons.firstLayerGroups,
            secondLayerButtons = buttons.secondLayerGroups
        )
    }

    private fun buildButtons(): ButtonGroups {
        val primaryButton = ButtonSettings(
            settings.labels.acceptAllButton,
            ButtonAction.ACCEPT_ALL,
            customization.buttons.acceptAll
        )

        val secondaryButton =
            if (shouldShowDenyAll()) {
                ButtonSettings(
                    settings.labels.denyAllButton,
                    ButtonAction.DENY_ALL,
                    customization.buttons.denyAll
                )
            } else null

        val tertiaryButton = ButtonSettings(
            settings.labels.moreInfoButton,
            ButtonAction.MANAGE_SETTINGS,
            customization.buttons.manageSettings
        )

        // Manage settings goes into the tertiary slot, so the group helpers decide where
        // it lands in each layer.
        return ButtonGroups(
            primaryButton = primaryButton,
            secondaryButton = secondaryButton,
            tertiaryButton = tertiaryButton,
        )
    }

    private fun buildLayerTexts(): LayerTexts {
        // The header title is kept only when its flag is on. The extra description holds the link
        // layer text only for the link layer type. A null first layer block gives the default
        // position and no extra text.
        return LayerTexts(
            title = settings.labels.firstLayerTitle,
            headerTitle = if (settings.isHeaderTitleEnabled) settings.headerTitle else null,
            description = settings.labels.firstLayerDescription,
            links = buildLegalLinks(),
            position = settings.firstLayer?.position ?: defaultPosition,
            backgroundImageUrl = settings.customization?.backgroundImageUrl,
            description2 = if (settings.firstLayer?.layerType == LayerType.LINK) {
                labels.general.linkLayerText
            } else null,
            languageSettings = null
        )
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
        // Links are dropped when LegalLink reports them empty, but the survivors are always
        // wrapped in one inner list. So with both links empty the result is a single empty row,
        // not an empty outer list.
        return listOf(imprintLink, privacyPolicy).filter { !it.isEmpty }.let { listOf(it) }
    }

    private fun buildFooter(): PoweredBy {
        // The footer depends only on the powered-by flag and uses the same mapping as the second
        // layer.
        return PoweredByLink(settings.enablePoweredBy).mapPoweredBy()
    }

    /**
     * Deny all appears only when the first layer block exists and its hide flag is explicitly
     * false. A missing block or a null flag leaves the secondary slot null, exactly as if the
     * button were hidden.
     */
    private fun shouldShowDenyAll() = settings.firstLayer?.hideButtonDeny == false

    fun build(): FirstLayerSettings = FirstLayerSettings(buildLayerTexts(), buildButtonsSection(), emptyList())
}
