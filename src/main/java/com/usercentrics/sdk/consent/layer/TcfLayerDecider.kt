/*
 * Contract for TCF layer decisions and for implicitly accepting non-IAB services based on the
 * user's EU status.
 */
package com.usercentrics.sdk.consent.layer

import com.usercentrics.sdk.models.common.CmpLayer

internal interface TcfLayerDecider {
    fun decideLayer(
        hasNonDisclosedVendors: Boolean,
        settingsVersionChanged: Boolean,
        tcfConsentUpdate: Boolean
    ): CmpLayer

    fun acceptAllNonIabServices(isEuUser: Boolean): Boolean
}
