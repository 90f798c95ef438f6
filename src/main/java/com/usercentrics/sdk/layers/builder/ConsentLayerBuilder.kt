/*
 * Builds the CCPA first-layer LayoutSettings from the settings and customization. build() pairs a
 * header from buildFirstLayer with a footer from buildCcpaLayer and passes an empty third list.
 * Both builders dereference settings.ccpa with !!, so settings.ccpa must be non-null or a
 * NullPointerException is thrown.
 */
package com.usercentrics.sdk.layers.builder

import com.usercentrics.sdk.models.settings.ButtonSettings
import com.usercentrics.sdk.models.settings.ButtonType
import com.usercentrics.sdk.models.settings.CustomizationSettings
import com.usercentrics.sdk.models.settings.FooterSettings
import com.usercentrics.sdk.models.settings.HeaderSettings
import com.usercentrics.sdk.models.settings.LabelSettings
import com.usercentrics.sdk.models.settings.LayoutSettings
import com.usercentrics.sdk.models.settings.PoweredByLink
import com.usercentrics.sdk.v2.settings.data.LogoPosition
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.layers.ButtonGroups
import com.usercentrics.sdk.layers.PoweredByMapper

internal class ConsentLayerBuilder(
    private val settings: UsercentricsSettings,
    private val customization: CustomizationSettings,
    private val ccpaEnabled: Boolean
) {

    private fun buildCcpaLayer(): FooterSettings {
        // The opt-out toggle label appears only when removeOptOutToggle is false. The !! here also
        // lets later lines read settings.ccpa without another null check.
        val shouldShowSaleOptOut = !settings.ccpa!!.removeOptOutToggle
        val saleOptOutSettings = if (shouldShowSaleOptOut) {
            LabelSettings(settings.ccpa.optOutToggleLabel)
        } else {
            null
        }

        val poweredBy = PoweredByLink(settings.enablePoweredBy)

        val okButton = ButtonSettings(settings.ccpa.okButtonLabel, ButtonType.OK, customization.buttons.ok)
        val saveButton = ButtonSettings(settings.ccpa.manageSettingsButtonLabel, ButtonType.MANAGE_SETTINGS, customization.buttons.manageSettings)
        // The OK button fills the save slot and the manage-settings button fills the close slot.
        // So firstLayerGroups yields [[OK], [manage settings]] and secondLayerGroups yields
        // [[manage settings, OK]].
        val buttonGroups = ButtonGroups(
            saveButton = okButton,
            closeButton = saveButton
        )

        return FooterSettings(
            PoweredByMapper.mapPoweredBy(poweredBy),
            saleOptOutSettings,
            ccpaEnabled,
            buttonGroups.firstLayerGroups,
            buttonGroups.secondLayerGroups
        )
    }

    private fun buildFirstLayer(): HeaderSettings {
        // Holds ccpa.secondaryText only when showSecondaryText is true, otherwise null, and
        // becomes the header's second argument.
        val poweredBy = if (settings.ccpa!!.showSecondaryText) settings.ccpa.secondaryText else null

        // A null description becomes an empty string. A missing firstLayer or logo position falls
        // back to LEFT. No link groups are supplied.
        return HeaderSettings(
            settings.ccpa.title,
            poweredBy,
            settings.ccpa.description ?: "",
            listOf(),
            settings.firstLayer?.logoPosition ?: defaultPosition,
            settings.customization?.logoUrl,
            null,
            null
        )
    }

    /**
     * Header and footer are each built fresh on every call.
     */
    fun build(): LayoutSettings {
        return LayoutSettings(
            buildFirstLayer(),
            buildCcpaLayer(),
            listOf()
        )
    }

    companion object {
        private val defaultPosition = LogoPosition.LEFT
    }
}
