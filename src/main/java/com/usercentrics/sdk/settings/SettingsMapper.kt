/*
 * Maps the API settings, service list and legal-basis localization into one LegacyExtendedSettings
 * value. create builds and filters the categories through SettingsCategoryMapper, resolves the
 * controller id and version levels, and then builds a layout that depends on isTcfEnabled. With
 * TCF enabled and tcf2 present it builds a LayoutConfig. With TCF disabled it builds a
 * ThemeConfig. Both layouts reuse createCustomization, createServiceList and
 * createLegalBasisSettings, so a change in any of these helpers reaches both branches. The mapper
 * keeps no state between calls beyond the injected color factory and logger, and every call
 * rebuilds all results from its arguments.
 */
package com.usercentrics.sdk.settings

import com.usercentrics.sdk.ui.layout.LayoutConfig
import com.usercentrics.sdk.ui.layout.LocalizedSettings
import com.usercentrics.sdk.ui.settings.GeneralServiceSettings
import com.usercentrics.sdk.ui.settings.ThemeConfig
import com.usercentrics.sdk.log.Logger
import com.usercentrics.sdk.models.api.ApiSettingsVersion
import com.usercentrics.sdk.models.settings.ButtonStyle
import com.usercentrics.sdk.models.settings.ColorScheme
import com.usercentrics.sdk.models.settings.ConsentSettings
import com.usercentrics.sdk.models.settings.ContactInfo
import com.usercentrics.sdk.models.settings.ControllerDetails
import com.usercentrics.sdk.models.settings.CustomizationSettings
import com.usercentrics.sdk.models.settings.DpoContact
import com.usercentrics.sdk.models.settings.FontSettings
import com.usercentrics.sdk.models.settings.GeneralSettings
import com.usercentrics.sdk.models.settings.LanguageSettings
import com.usercentrics.sdk.models.settings.LegacyExtendedSettings
import com.usercentrics.sdk.models.settings.LegalBasisDetails
import com.usercentrics.sdk.models.settings.ServiceId
import com.usercentrics.sdk.models.settings.TextLink
import com.usercentrics.sdk.models.settings.UiSettings
import com.usercentrics.sdk.models.settings.VersionLevel
import com.usercentrics.sdk.ui.color.ColorValidator
import com.usercentrics.sdk.ui.color.ShadedColorFactory
import com.usercentrics.sdk.v2.settings.data.TCF2Settings
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

/**
 * colorsMachine builds the shaded primary and secondary colors and the shaded default background.
 * logger is used only by validateColor to report rejected colors.
 */
internal class SettingsMapper(
    private val colorsMachine: ShadedColorFactory,
    private val logger: Logger
) : SettingsFactory {

    companion object {
        /**
         * Becomes overlayOpacity when the customization is missing, when its opacity is null, or
         * when the conversion at the opacity step throws.
         */
        private const val DEFAULT_OPACITY = 1.0
    }

    /**
     * Orders ServiceId values by their id with compareValues, which is ascending natural order.
     * createServiceList uses it to sort the available entries.
     */
    class NameComparator : Comparator<ServiceId> {
        override fun compare(first: ServiceId, second: ServiceId) = compareValues(first.id, second.id)
    }

    /**
     * Treats null and "" the same, so a following ?: default applies to both. A whitespace-only
     * string is not empty and is returned unchanged.
     */
    private fun emptyToNull(value: String?): String? {
        return if (value.isNullOrEmpty()) null
            else value
    }

    /**
     * Uses two kinds of fallback. validateColor rejects any value that fails the hex check and
     * logs it; this covers primary, secondary, dialog background, default background and border.
     * emptyToNull replaces only null or empty values, so a non-empty malformed button or scheme
     * color is passed on as it is.
     */
    private fun createCustomization(settings: UsercentricsSettings): CustomizationSettings {
        val customization = settings.customization
        val apiColor = customization?.color

        // The validated primary string is used twice: it is shaded into primaryColor, and it is
        // the raw fallback for accentColor further down.
        val primary = validateColor(apiColor?.primary ?: "", "#0045A5")
        val primaryColor = colorsMachine.createShadedColor(primary)

        val secondary = validateColor(apiColor?.secondary ?: "", "#303030")
        val secondaryColor= colorsMachine.createShadedColor(secondary)

        val backgroundDialogColor = validateColor(apiColor?.dialogBackground ?: "", "#333333")

        // This single radius, 4 by default, is shared by all five button styles. It is separate
        // from the outer cornerRadius, which defaults to 8.
        val dialogCornerRadius = customization?.buttonCornerRadius ?: 4

        // A failing conversion falls back to the default opacity
        val dialogOpacity = runCatching { customization?.opacity?.toDouble() }.getOrNull() ?: DEFAULT_OPACITY

        val defaultBackgroundColor = validateColor(apiColor?.defaultBackground ?: "", "#FFFFFF")
        // Shades the already validated background by 0.05, so a rejected background value is
        // shaded from its default, #FFFFFF.
        val defaultBackgroundShade = colorsMachine.applyShade(defaultBackgroundColor, 0.05)

        val defaultBorderColor = validateColor(apiColor?.defaultBorder ?: "", "#DDDDDD")

        // The first two buttons share one default pair (#0045A5 on #FAFAFA). The third to fifth
        // share another (#F5F5F5 with #303030 text).
        val firstButtonUI = ButtonStyle(
            backgroundColor = emptyToNull(apiColor?.firstButtonBackground) ?: "#0045A5",
            text = emptyToNull(apiColor?.firstButtonText) ?: "#FAFAFA",
            cornerRadius = dialogCornerRadius
        )
        val secondButtonUI = ButtonStyle(
            backgroundColor = emptyToNull(apiColor?.secondButtonBackground) ?: "#0045A5",
            text = emptyToNull(apiColor?.secondButtonText) ?: "#FAFAFA",
            cornerRadius = dialogCornerRadius
        )
        val thirdButtonUI = ButtonStyle(
            backgroundColor = emptyToNull(apiColor?.thirdButtonBackground) ?: "#F5F5F5",
            text = emptyToNull(apiColor?.thirdButtonText) ?: "#303030",
            cornerRadius = dialogCornerRadius
        )
        val fourthButtonUI = ButtonStyle(
            backgroundColor = emptyToNull(apiColor?.fourthButtonBackground) ?: "#F5F5F5",
            text = emptyToNull(apiColor?.fourthButtonText) ?: "#303030",
            cornerRadius = dialogCornerRadius
        )

        val fifthButtonUI = ButtonStyle(
            backgroundColor = emptyToNull(apiColor?.fifthButtonBackground) ?: "#F5F5F5",
            text = emptyToNull(apiColor?.fifthButtonText) ?: "#303030",
            cornerRadius = dialogCornerRadius
        )

        // Any scheme color left unset falls back to a color derived above. Background uses
        // primaryColor.base, text uses secondaryColor.base and link uses secondaryColor.shade. For
        // example, with no scheme colors and primary #0045A5, background becomes the base of the
        // shade built from #0045A5.
        val colorScheme = ColorScheme(
            background = emptyToNull(apiColor?.schemeBackground) ?: primaryColor.base,
            text = emptyToNull(apiColor?.schemeText) ?: secondaryColor.base,
            link = emptyToNull(apiColor?.schemeLink) ?: secondaryColor.shade,
            hoverBackground = emptyToNull(apiColor?.schemeHoverBackground) ?: "#FFFFFF",
            border = emptyToNull(apiColor?.schemeBorder) ?: "#FFFFFF",
            accent = emptyToNull(apiColor?.schemeAccent) ?: "#FFFFFF"
        )

        val fontColor = emptyToNull(apiColor?.fontColor) ?: "#303030"

        // The fallback is the validated primary, so a rejected primary resolves here to #0045A5.
        // The accent itself is only checked for emptiness.
        val accentColor = emptyToNull(apiColor?.accent) ?: primary

        // fifthButtonUI feeds secondLayerRight and fourthButtonUI feeds secondLayerSecondary,
        // which is not the order in which they are declared, so keep this pairing when editing.
        val uiSettings = UiSettings(
            primaryColor = primaryColor,
            secondaryColor = secondaryColor,
            firstLayerButton = firstButtonUI,
            firstLayerSecondaryButton = secondButtonUI,
            secondLayer = thirdButtonUI,
            secondLayerRight = fifthButtonUI,
            secondLayerSecondary = fourthButtonUI,
            colorScheme = colorScheme,
            defaultBackgroundColor = defaultBackgroundColor,
            defaultBackgroundShade = defaultBackgroundShade,
            fontColor = fontColor,
            accentColor = accentColor,
            backgroundColor = backgroundDialogColor,
            overlayOpacity = dialogOpacity,
            borderColor = defaultBorderColor
        )
        // A missing or empty font name becomes "", not null. A missing size becomes 14.
        val fontSettings = FontSettings(
            fontName = emptyToNull(customization?.font?.name) ?: "",
            fontSize = customization?.font?.size ?: 14
        )
        // The logo URL is passed through unchecked and may be null.
        val logoURL = customization?.logoUrl
        val cornerRadius = customization?.cornerRadius ?: 8
        return CustomizationSettings(uiSettings, fontSettings, logoURL, cornerRadius)
    }

    /**
     * Wraps each entry of languagesAvailable in a ServiceId and sorts the result with
     * NameComparator. Duplicates are kept. The default is built from settings.language and is not
     * checked against the list.
     */
    private fun createServiceList(settings: UsercentricsSettings): LanguageSettings {
        val serviceList = settings.languagesAvailable.map { ServiceId(it) }.sortedWith(NameComparator())
        val defaultLanguage = ServiceId(settings.language)
        return LanguageSettings(serviceList, defaultLanguage)
    }

    /**
     * Runs only in the TCF branch of create. Title, subtitle and description come from
     * translations, the last argument is the tcf2 title, and every other text comes from
     * settings.labels.
     */
    private fun createCombinedSettings(
        translations: LegalBasisLocalization,
        settings: UsercentricsSettings,
        tcfSettings: TCF2Settings
    ): LayoutConfig {
        val customization = createCustomization(settings)
        // The arguments to LocalizedSettings and GeneralSettings are positional, so their order
        // must match each constructor's parameter order exactly. Swapping two labels would compile
        // without error and show the wrong text.
        val localizedSettings = LocalizedSettings(
            translations.labels.title,
            createLegalBasisSettings(settings, translations),
            GeneralSettings(
                settings.labels.acceptAllButton,
                settings.labels.denyAllButton,
                settings.labels.saveButton,
                settings.labels.moreInfoButton,
                settings.labels.backButton,
                settings.labels.firstLayerTitle,
                settings.labels.firstLayerDescription,
                settings.labels.secondLayerTitle,
                settings.labels.secondLayerDescription,
                settings.labels.categoriesTitle,
                settings.labels.servicesTitle,
                settings.labels.vendorsTitle,
                settings.labels.purposesTitle,
                settings.labels.featuresTitle,
                settings.labels.specialPurposesTitle,
                settings.labels.specialFeaturesTitle,
                settings.labels.stacksTitle,
                settings.labels.legitimateInterestTitle,
                settings.labels.consentTitle,
                settings.labels.historyTitle,
                settings.labels.historyDescription,
                settings.labels.dateLabel,
                settings.labels.decisionLabel,
                settings.labels.acceptedLabel,
                settings.labels.deniedLabel,
                settings.labels.yesLabel,
                settings.labels.noLabel,
                settings.labels.poweredBy,
                settings.labels.closeButton,
                translations.labels.subtitle,
                translations.labels.description,
                tcfSettings.title
            )
        )
        // The customization above and this list are built the same way as in
        // createCombinedLegalSettings, so both layouts get identical colors and languages.
        val serviceList = createServiceList(settings)
        return LayoutConfig(customization, serviceList, localizedSettings)
    }

    /**
     * Maps each entry to a VersionLevel ordinal and keeps the input's length and order. Matching
     * compares against the lowercased ApiSettingsVersion names, so only exact lowercase strings
     * match. For example, ["minor", "Major", "x"] becomes [VersionLevel.MINOR.ordinal, -1, -1].
     * Reordering VersionLevel changes these numbers.
     */
    private fun mapVersionOrdinals(fromApi: List<String>): List<Int> {
        return fromApi.map {
            when (it) {
                ApiSettingsVersion.MAJOR.name.lowercase() -> VersionLevel.MAJOR.ordinal
                ApiSettingsVersion.MINOR.name.lowercase() -> VersionLevel.MINOR.ordinal
                ApiSettingsVersion.PATCH.name.lowercase() -> VersionLevel.PATCH.ordinal
                else -> -1
            }
        }
    }

    /**
     * Copies settings.labels field by field into the controller, contact, DPO and link groups. Two
     * values do not come from labels: id is the fixed text "Controller ID", and language comes
     * from the translations.
     */
    private fun createLegalBasisSettings(
        settings: UsercentricsSettings,
        translations: LegalBasisLocalization
    ): GeneralServiceSettings {
        val controllerDetails = ControllerDetails(
            name = settings.labels.controllerName,
            address = settings.labels.controllerAddress,
            id = "Controller ID",
            phone = settings.labels.controllerPhone,
            email = settings.labels.controllerEmail,
            city = settings.labels.controllerCity,
            zipCode = settings.labels.controllerZipCode,
            country = settings.labels.controllerCountry,
            state = settings.labels.controllerState,
            language = translations.labels.language
        )
        val contactDetails = TextLink(
            text = settings.labels.contactDetailsText,
            link = settings.labels.contactDetailsLink
        )
        val dpoContact = ContactInfo(
            title = settings.labels.dpoContactTitle,
            text = settings.labels.dpoContactText,
            link = settings.labels.dpoContactLink
        )
        val imprintLink = TextLink(
            text = settings.labels.imprintLinkText,
            link = settings.labels.imprintLink
        )
        val dataProtectionTitle = settings.labels.dataProtectionTitle
        val dataProtectionDescription = settings.labels.dataProtectionDescription
        val cookiePolicyLink = TextLink(
            text = settings.labels.cookiePolicyLinkText,
            link = settings.labels.cookiePolicyLink
        )
        val dpoRequestLink = TextLink(
            text = settings.labels.dpoRequestLinkText,
            link = settings.labels.dpoRequestLink
        )
        val privacyNoticeTitle = settings.labels.privacyNoticeTitle
        val privacyNoticeDescription = settings.labels.privacyNoticeDescription
        val privacyNoticeLink = TextLink(
            text = settings.labels.privacyNoticeLinkText,
            link = settings.labels.privacyNoticeLink
        )
        val dpo = DpoContact(
            name = settings.labels.dpoName,
            address = settings.labels.dpoAddress,
            city = settings.labels.dpoCity,
            zipCode = settings.labels.dpoZipCode
        )
        // Named arguments keep this mapping stable even if the LegalBasisDetails parameters are
        // reordered.
        val legalDetails = LegalBasisDetails(
            contactDetails = contactDetails,
            dpoContact = dpoContact,
            imprintLink = imprintLink,
            dataProtectionTitle = dataProtectionTitle,
            dataProtectionDescription = dataProtectionDescription,
            cookiePolicyLink = cookiePolicyLink,
            dpoRequestLink = dpoRequestLink,
            privacyNoticeTitle = privacyNoticeTitle,
            privacyNoticeDescription = privacyNoticeDescription,
            privacyNoticeLink = privacyNoticeLink,
            dpo = dpo
        )
        return GeneralServiceSettings(controllerDetails, legalDetails)
    }

    /**
     * Builds the non-TCF layout from the same customization, legal-basis and language helpers. It
     * omits the GeneralSettings labels and the translation title that the TCF layout carries.
     */
    private fun createCombinedLegalSettings(
        settings: UsercentricsSettings,
        translations: LegalBasisLocalization
    ): ThemeConfig {
        val customization = createCustomization(settings)
        val legalBasisSettings = createLegalBasisSettings(settings, translations)
        val serviceList = createServiceList(settings)
        return ThemeConfig(
            customization = customization,
            labels = legalBasisSettings,
            language = serviceList
        )
    }

    // Returns the configured color if it is a valid hex value, otherwise logs and returns the default
    private fun validateColor(colorValue: String, defaultColor: String): String {
        // The hex check alone decides between the configured value and the default. The call to
        // logger.debug is made only for its side effect, and let then returns defaultColor.
        val value = colorValue
        return if (ColorValidator.isValidHex(value))
            value
        else
            logger.debug("Configured color ($value) should be a valid hexadecimal, default color will be used $defaultColor")
                .let { defaultColor }
    }

    override fun create(
        apiSettings: UsercentricsSettings,
        apiServices: List<UsercentricsService>,
        translations: LegalBasisLocalization,
        customId: String?
    ): LegacyExtendedSettings {
        // A new SettingsCategoryMapper is created on each call. Its categories are built first and
        // then passed through filterCategories, so the filter only sees the finished category
        // list.
        val categoryFactory = SettingsCategoryMapper()
        val categories = apiServices.let { services ->
            categoryFactory
                .buildCategories(apiSettings, services, translations)
                .let(categoryFactory::filterCategories)
        }
        val consentSettings = ConsentSettings(
            isEuOnly = apiSettings.euOnly,
            reshowTime = apiSettings.reshowDays,
            consentMode = apiSettings.consentMode,
            theme = apiSettings.theme
        )
        val ccpaSettings = apiSettings.ccpa
        // A null, empty or whitespace-only customId falls back to ServiceUtils.createHashedId().
        // Any other value is used exactly as given.
        val controllerId = if (customId.isNullOrBlank()) ServiceUtils.createHashedId()
            else customId
        val settingsId = apiSettings.settingsId
        val tcf = apiSettings.isTcfEnabled
        // Unrecognized entries in versionChanges come through as -1 rather than being dropped.
        val versionLevel = mapVersionOrdinals(apiSettings.versionChanges)
        val withTcf = apiSettings.tcf2
        // These two conditions split on isTcfEnabled, so at most one layout is built. If TCF is
        // enabled but tcf2 is null, both layouts are null.
        val withTcfCustomization = if (apiSettings.isTcfEnabled && withTcf != null)
            createCombinedSettings(translations, apiSettings, withTcf)
        else null
        val withoutTCF = if (!apiSettings.isTcfEnabled)
            createCombinedLegalSettings(apiSettings, translations)
        else null
        val firstLayerTemplate = apiSettings.firstLayerTemplate

        // The arguments are positional, so their order must stay in line with the
        // LegacyExtendedSettings constructor.
        return LegacyExtendedSettings(
            categories,
            consentSettings,
            ccpaSettings,
            controllerId,
            settingsId,
            tcf,
            versionLevel,
            withTcfCustomization,
            withoutTCF,
            firstLayerTemplate
        )
    }
}
