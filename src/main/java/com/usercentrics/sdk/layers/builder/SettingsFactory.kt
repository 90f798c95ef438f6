/*
 * Assembles the complete CCPA UISettings from one set of inputs: customization, banner settings,
 * the consent layer and the tabbed settings layer. buildSettings creates a new ConsentLayerBuilder
 * and SettingsLayerBuilder on every call. The labels feed only the banner, while controllerId,
 * categories and services reach only the settings layer. Every path reads settings.ccpa with !!,
 * so it must be non-null.
 */
package com.usercentrics.sdk.layers.builder

import com.usercentrics.sdk.models.settings.BannerMessageDetails
import com.usercentrics.sdk.models.settings.BannerSettings
import com.usercentrics.sdk.models.settings.CategoryModel
import com.usercentrics.sdk.models.settings.CustomizationSettings
import com.usercentrics.sdk.models.settings.ServiceModel
import com.usercentrics.sdk.models.settings.UISettings
import com.usercentrics.sdk.ui.settings.GeneralServiceSettings
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

internal class SettingsFactory(
    private val settings: UsercentricsSettings,
    private val customization: CustomizationSettings,
    private val labels: GeneralServiceSettings,
    private val controllerId: String,
    private val categories: List<CategoryModel>,
    private val services: List<ServiceModel>,
    private val ccpaEnabled: Boolean
) {

    fun buildCcpaSettings(): BannerSettings {
        // Combines the general title and no-opt-out title from labels with the CCPA
        // manage-settings and OK button labels. The banner's last argument is left null.
        val bannerMessageDetails = BannerMessageDetails(
            labels.general.title,
            labels.general.titleNoOptOut,
            settings.ccpa!!.manageSettingsButtonLabel,
            settings.ccpa.okButtonLabel
        )
        return BannerSettings(labels.general, labels.service, bannerMessageDetails, null)
    }

    /**
     * The banner and both layers are built in argument order, and each is built independently of
     * the others.
     */
    fun buildSettings(): UISettings {
        return UISettings(
            customization,
            buildCcpaSettings(),
            ConsentLayerBuilder(settings, customization, ccpaEnabled).build(),
            SettingsLayerBuilder(settings, customization, controllerId, categories, services, ccpaEnabled).build()
        )
    }
}
