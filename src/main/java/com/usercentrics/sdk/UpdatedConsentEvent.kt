/*
 * Serializable record of updated service consents and a controller ID, with privacy strings that
 * may be absent.
 */
package com.usercentrics.sdk

import kotlinx.serialization.Serializable

@Serializable
public data class UpdatedConsentEvent(
    val consents: List<UsercentricsServiceConsent>,
    val controllerId: String,
    val tcString: String? = null,
    val uspString: String? = null
)
