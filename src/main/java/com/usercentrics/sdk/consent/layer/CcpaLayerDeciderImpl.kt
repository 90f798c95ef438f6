/*
 * Decides whether the CCPA first layer must be shown, using the CCPA timestamp stored in
 * DeviceStorage and logging the cause of each show decision. Checks run in a fixed order: first
 * visit, elapsed reshow period, then a settings version change; the first that holds wins,
 * otherwise NONE.
 */
package com.usercentrics.sdk.consent.layer

import com.usercentrics.sdk.core.time.Timestamp
import com.usercentrics.sdk.log.Logger
import com.usercentrics.sdk.models.common.CmpLayer
import com.usercentrics.sdk.services.storage.DeviceStorage
import com.usercentrics.sdk.v2.settings.data.CCPASettings

internal class CcpaLayerDeciderImpl(
    private val logger: Logger,
    private val deviceStorage: DeviceStorage
) : CcpaLayerDecider {

    override fun decideLayer(
        settings: CCPASettings?,
        settingsVersionChanged: Boolean
    ): CmpLayer {
        val ccpaTimestamp = deviceStorage.getCcpaTimestamp()
        val firstTimeVisit = ccpaTimestamp == null && settings?.showOnFirstVisit == true

        return when {
            firstTimeVisit -> {
                logger.log("SHOW_CMP cause: [CCPA] The 'Show CMP on first time visit' option is enabled and it is the first initialization")
                CmpLayer.FIRST_LAYER
            }
            // Also reached when no timestamp is stored but showOnFirstVisit is off; isReshowDue
            // then returns false, so only settingsVersionChanged can still show the layer.
            settings.isReshowDue(ccpaTimestamp) -> {
                logger.log("SHOW_CMP cause: [CCPA] The 'Reshow CCPA CMP' configured time has passed")
                CmpLayer.FIRST_LAYER
            }
            settingsVersionChanged -> {
                logger.log("SHOW_CMP cause: Settings version has changed")
                CmpLayer.FIRST_LAYER
            }
            else -> CmpLayer.NONE
        }
    }

    override fun acceptAllImplicitly(): Boolean {
        logger.log("CCPA|Accept all implicitly cause: It is the first initialization")
        return true
    }

    /**
     * Compares the raw millisecond difference directly with reshowTime, e.g. stored 1000, now
     * 5000, reshowTime 3000 gives 4000 > 3000, so true; a null settings, reshowTime or timestamp
     * gives false.
     */
    private fun CCPASettings?.isReshowDue(ccpaTimestamp: Long?): Boolean {
        return this?.reshowTime != null && ccpaTimestamp != null && Timestamp().millis() - Timestamp(timestampMs = ccpaTimestamp).millis() > this.reshowTime!!
    }
}
