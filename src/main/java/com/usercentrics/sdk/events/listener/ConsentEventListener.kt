/*
 * Receives a consent action with optional GDPR, CCPA and regulation values.
 */
package com.usercentrics.sdk.events.listener

import com.usercentrics.sdk.events.model.ConsentAction

fun interface ConsentEventListener {
    fun onEvent(action: ConsentAction, gdprValue: String?, ccpaValue: String?, regulationKey: String?)
}
