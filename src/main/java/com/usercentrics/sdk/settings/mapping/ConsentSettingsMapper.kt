/*
 * Assembles the whole consent screen model from a banner block built directly from the labels and
 * the first and second layer models made by two helper mappers. Both helpers are created once,
 * when this mapper is constructed. Each receives settings, customization and labels. Translations,
 * controller id, categories and services go only to the second-layer mapper. Every call to build
 * asks each part to rebuild from that fixed input.
 */
package com.usercentrics.sdk.settings.mapping

import com.usercentrics.sdk.models.settings.BannerSettings
import com.usercentrics.sdk.models.settings.CategoryModel
import com.usercentrics.sdk.models.settings.ConsentSettings
import com.usercentrics.sdk.models.settings.CustomizationSettings
import com.usercentrics.sdk.models.settings.GeneralSettings
import com.usercentrics.sdk.models.settings.ServiceModel
import com.usercentrics.sdk.ui.settings.GeneralServiceSettings
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

class ConsentSettingsMapper(
    private val settings: UsercentricsSettings,
    private val customization: CustomizationSettings,
    private val labels: GeneralServiceSettings,
    translations: LegalBasisLocalization,
    controllerId: String,
    categories: List<CategoryModel>,
    services: List<ServiceModel>
) {
    private val firstLayerMapper: FirstLayerMapper = FirstLayerMapper(
        settings,
        customization,
        labels
    )

    private val secondLayerMapper: SecondLayerMapper = SecondLayerMapper(
        settings,
        translations,
        customization,
        controllerId,
        categories,
        services,
        labels.service
    )

    /**
     * The banner's general settings copy scrim and accessibility values from the general labels.
     * The page title comes from the first layer title in the settings, so the banner and the first
     * layer share one heading.
     */
    fun buildLayer(): BannerSettings {
        return BannerSettings(
            labels.general,
            labels.service,
            GeneralSettings(
                scrimOpacity = labels.general.scrimOpacity,
                scrimColor = labels.general.scrimColor,
                a11yLabel = labels.general.a11yLabel,
                pageTitle = settings.labels.firstLayerTitle
            ),
            null,
        )
    }

    fun build(): ConsentSettings {
        return ConsentSettings(customization = customization, banner = buildLayer(), firstLayer = firstLayerMapper.build(), secondLayer = secondLayerMapper.build())
    }
}
