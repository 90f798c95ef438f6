/*
 * Contract for deciding whether the CCPA consent layer is shown and whether all services are
 * accepted implicitly.
 */
package com.usercentrics.sdk.consent.layer

import com.usercentrics.sdk.models.common.CmpLayer
import com.usercentrics.sdk.v2.settings.data.CCPASettings

internal interface CcpaLayerDecider {
    fun decideLayer(
        settings: CCPASettings?,
        settingsVersionChanged: Boolean
    ): CmpLayer

    fun acceptAllImplicitly(): Boolean
}
