/*
 * Contract for GDPR layer decisions: whether a non-EU user gets implicit accept-all, whether no
 * consent is stored yet, and which layer to show.
 */
package com.usercentrics.sdk.consent.layer

import com.usercentrics.sdk.models.common.CmpLayer
import com.usercentrics.sdk.models.settings.ConsentSettings

internal interface GdprLayerDecider {
    fun acceptAllForNonEu(consent: ConsentSettings?, isEuUser: Boolean): Boolean

    fun isFirstInitialization(): Boolean

    fun decideLayer(
        consent: ConsentSettings?,
        settingsVersionChanged: Boolean,
        isEuUser: Boolean
    ): CmpLayer
}
