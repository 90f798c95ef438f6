package com.usercentrics.sdk.events.callback

import com.usercentrics.sdk.events.model.ConsentAction

/**
 * Only gdpr may be null here; regulationKey is always supplied, unlike ConsentEventListener, which
 * adds a ccpa value and allows a null key.
 */
fun interface ConsentEventHandler {
    
    /**
     * @param consentAction An enum to identify the consent action.
     * @param gdpr A string containing the acceptance status of a GDPR actor.
     * @param regulationKey A string that identifies the regulation type, e.g., CCPA or GDPR.
     */
    fun onSimpleEvent(
        consentAction: ConsentAction,
        gdpr: String?,
        regulationKey: String
    )
}
