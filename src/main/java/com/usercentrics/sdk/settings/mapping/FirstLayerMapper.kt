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

/**
 * Maps consent settings into the first layer model: texts, one row of legal links and a button
 * group with accept all, an optional deny all and manage settings under more.
 */
class FirstLayerMapper(
    private val settings: UsercentricsSettings,
    private val customization: CustomizationSettings,
    private val labels: GeneralServiceSettings
) {

    companion object {
        private val defaultPosition = BannerPosition.LEFT
    }

    private fun buildButtonsSection(): ButtonsSection {
        val buttons = buildButtons()
        return ButtonsSection(
            footer = buildFooter(),
            callback = null,
            hide = false,
            firstLayerButtons = buttons.getFirstLayerGroups(),
            secondLayerButtons = buttons.getSecondLayerGroups()
        )
    }

    private fun buildButtons(): ButtonGroups {
        val primaryButton = ButtonSettings(
            settings.getButtons().getBtnAcceptAll(),
            ButtonAction.ACCEPT_ALL,
            customization.getButtonStyles().getAcceptAll()
        )

        val secondaryButton =
            if (shouldShowDenyAll()) {
                ButtonSettings(
                    settings.getButtons().getBtnDeny(),
                    ButtonAction.DENY_ALL,
                    customization.getButtonStyles().getDenyAll()
                )
            } else null

        val tertiaryButton = ButtonSettings(
            settings.getButtons().getBtnManageSettings(),
            ButtonAction.MANAGE_SETTINGS,
            customization.getButtonStyles().getManageSettings()
        )

        // Manage settings goes into the more slot, not tertiary, so the group helpers decide where
        // it lands in each layer.
        return ButtonGroups(
            primary = primaryButton,
            secondary = secondaryButton, tertiary = null, message = null,
            more = tertiaryButton,
        )
    }

    private fun buildLayerTexts(): LayerTexts {
        return LayerTexts(
            title = settings.getButtons().getFirstLayerTitle(),
            headerTitle = if (settings.isHeaderTitleEnabled()) settings.getHeaderTitle() else null,
            description = settings.getDescription() ?: "",
            links = buildLegalLinks(),
            position = settings.getFirstLayer()?.getPosition() ?: defaultPosition,
            backgroundImageUrl = settings.getCustomization()?.getBackgroundImageUrl(),
            description2 = if (settings.getFirstLayer()?.getLayerType() == LayerType.LINK) {
                labels.getGeneral().getLinkLayerText()
            } else null,
            languageSettings = null
        )
    }

    private fun buildLegalLinks(): List<List<LegalLink>> {
        val imprintLink = LegalLink(
            label = settings.getButtons().getImprintLinkText(),
            url = settings.getImprintUrl(),
            type = LegalLinkType.URL
        )
        val privacyPolicy = LegalLink(
            label = settings.getButtons().getPrivacyPolicyLinkText(),
            url = settings.getPrivacyPolicyUrl(),
            type = LegalLinkType.URL
        )
        // Empty links are dropped, but the result is always one inner list, which may itself be
        // empty.
        return listOf(imprintLink, privacyPolicy).filter { !it.isEmpty() }.let { listOf(it) }
    }

    private fun buildFooter(): PoweredBy {
        return PoweredByLink(settings.getPoweredBy()).mapPoweredBy()
    }

    /**
     * A missing first layer or a null flag yields false here, so deny all shows only when the flag
     * is explicitly false.
     */
    private fun shouldShowDenyAll() = settings.getFirstLayer()?.getHideButtonDeny() == false

    fun build(): FirstLayerSettings = FirstLayerSettings(buildLayerTexts(), buildButtonsSection(), emptyList())
}
