/*
 * Serializable variables pairing a list of GraphQL consents with an optional consent string.
 */
package com.usercentrics.sdk.models.api

import kotlinx.serialization.Serializable

@Serializable
internal data class SaveConsentsVariables(
    val consents: List<GraphQLConsent>,
    val consentString: GraphQLConsentString? = null
)
