/*
 * Decides the TCF layer from three flags supplied by the caller and logs the cause of each show
 * decision; it reads no storage itself.
 */
package com.usercentrics.sdk.consent.layer

import com.usercentrics.sdk.log.Logger
import com.usercentrics.sdk.models.common.CmpLayer

internal class TcfLayerDeciderImpl(
    private val logger: Logger
) : TcfLayerDecider {

    override fun decideLayer(
        hasNonDisclosedVendors: Boolean,
        settingsVersionChanged: Boolean,
        tcfConsentUpdate: Boolean
    ): CmpLayer {
        // Order only affects which cause is logged: any true flag yields FIRST_LAYER, and all
        // false yield NONE.
        return when {
            settingsVersionChanged -> {
                logger.log("SHOW_CMP cause: Settings version has changed")
                CmpLayer.FIRST_LAYER
            }
            tcfConsentUpdate -> {
                logger.log("SHOW_CMP cause: [TCF] This user has not yet provided consent (not even on GDPR services)")
                CmpLayer.FIRST_LAYER
            }
            hasNonDisclosedVendors -> {
                logger.log("SHOW_CMP cause: [TCF] Selected vendors include non disclosed")
                CmpLayer.FIRST_LAYER
            }
            else -> CmpLayer.NONE
        }
    }

    override fun acceptAllNonIabServices(isEuUser: Boolean): Boolean {
        // Depends only on isEuUser: a non-EU user gets true plus a log entry, an EU user gets
        // false with no log.
        val acceptAllNonIabImplicitly = !isEuUser

        if (acceptAllNonIabImplicitly) {
            logger.log("TCF|Accept all non-IAB services implicitly cause: The 'Apply GDPR only to EU users' option is enabled and it is the first initialization")
            return true
        }

        return false
    }
}
