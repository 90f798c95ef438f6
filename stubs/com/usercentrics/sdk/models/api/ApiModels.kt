// Stand-in for the consent SDK's API models used by the in-tree GraphQL bodies and settings mapping, which no
// registry serves.
package com.usercentrics.sdk.models.api

import kotlinx.serialization.Serializable

/** The version parts a settings change may name in versionChanges. */
internal enum class ApiSettingsVersion { MAJOR, MINOR, PATCH }

/** The list properties of an aggregator service. */
internal enum class ServiceProperty { DATA_COLLECTED_LIST, DATA_PURPOSES_LIST, DATA_RECIPIENTS_LIST, TECHNOLOGY_USED }

@Serializable
internal data class GetConsentsVariables(val controllerId: String)

@Serializable
internal data class GraphQLConsent(
    val action: String,
    val consentStatus: Boolean,
    val consentTemplateId: String,
    val consentTemplateVersion: String,
    val settingsId: String,
    val settingsVersion: String
)
