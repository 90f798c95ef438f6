/*
 * Groups controller details, legal basis details and first-layer button labels for a banner.
 */
package com.usercentrics.sdk.models.settings

class BannerSettings(
    val general: ControllerDetails,
    val service: LegalBasisDetails,
    val firstLayerButtonLabels: FirstLayerButtonLabels,
    generalSettings: GeneralSettings?
)
