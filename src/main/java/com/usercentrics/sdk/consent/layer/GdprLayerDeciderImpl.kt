/*
 * Decides the GDPR consent layer and implicit acceptance from the GDPR consent timestamp stored in
 * DeviceStorage, logging the cause of each positive decision. The isEuOnly setting gates both
 * paths: for a non-EU user with it set, decideLayer returns NONE and acceptAllForNonEu returns
 * true. Otherwise the layer is shown when no consent is stored, when the reshow period in days has
 * passed, or when the settings version changed, checked in that order.
 */
package com.usercentrics.sdk.consent.layer

import com.usercentrics.sdk.core.time.Timestamp
import com.usercentrics.sdk.log.Logger
import com.usercentrics.sdk.models.common.CmpLayer
import com.usercentrics.sdk.models.settings.ConsentSettings
import com.usercentrics.sdk.services.storage.DeviceStorage

internal class GdprLayerDeciderImpl(
    private val logger: Logger,
    private val deviceStorage: DeviceStorage
) : GdprLayerDecider {

    override fun acceptAllForNonEu(consent: ConsentSettings?, isEuUser: Boolean): Boolean {
        // False when consent is null, since only an explicit isEuOnly of true counts.
        val acceptAllNonEUUsers = consent?.isEuOnly == true && !isEuUser

        if (acceptAllNonEUUsers) {
            logger.log("GDPR|Accept all implicitly cause: It is the first initialization, the 'Display CMP only to EU users' option is enabled and the user is not in EU")
            return true
        }

        return false
    }

    override fun isFirstInitialization(): Boolean {
        val consentTimestamp = getConsentTimestamp()
        return consentTimestamp == null
    }

    override fun decideLayer(consent: ConsentSettings?, settingsVersionChanged: Boolean, isEuUser: Boolean): CmpLayer {
        val applyGdprOnlyToEuUsers = consent?.isEuOnly == true
        val firstTimeGdpr = isFirstInitialization()

        return when {
            // Checked first, so a non-EU user under an EU-only setup never gets the layer, even on
            // first initialization or after a version change.
            applyGdprOnlyToEuUsers && !isEuUser -> CmpLayer.NONE
            firstTimeGdpr -> {
                logger.log("SHOW_CMP cause: [GDPR] This user has not yet provided consent")
                CmpLayer.FIRST_LAYER
            }
            consent.isReshowTimeElapsed(getConsentTimestamp()) -> {
                logger.log("SHOW_CMP cause: [GDPR] The 'Reshow GDPR CMP' option is enabled and the configured time has passed")
                CmpLayer.FIRST_LAYER
            }
            settingsVersionChanged -> {
                logger.log("SHOW_CMP cause: Settings version has changed")
                CmpLayer.FIRST_LAYER
            }
            else -> CmpLayer.NONE
        }
    }

    // true once now lies after the stored consent time shifted by the reshow period
    private fun ConsentSettings?.isReshowTimeElapsed(consentTimestamp: Long?): Boolean {
        // reshowTime counts days: consent stored on day 0 with reshowTime 30 gives true only after
        // day 30; a null reshowTime or timestamp gives false.
        val reshowTime = this?.reshowTime ?: return false
        val consentExpirationTime = Timestamp(timestampMs = consentTimestamp ?: return false)
        return Timestamp()
            .compareWith(consentExpirationTime.plusDays(reshowTime)) > 0
    }

    private fun getConsentTimestamp(): Long? {
        return deviceStorage.getGdprConsentTimestamp()
    }
}
