// Stand-in for the consent SDK's consent payload parts, which no registry serves.
package com.usercentrics.sdk.models.dataFacade

import com.usercentrics.sdk.models.settings.ConsentAction
import com.usercentrics.sdk.models.settings.ConsentType
import kotlinx.serialization.Serializable

@Serializable
internal data class DataTransferObjectConsent(val action: ConsentAction, val type: ConsentType)

@Serializable
internal data class DataTransferObjectSettings(
    val settingsId: String,
    val controllerId: String,
    val tcf2SpecialVendorConsent: String,
    val settingsVersion: String,
    val tcfSettingsVersion: Int? = null
)

@Serializable
internal data class DataTransferObjectService(
    val id: String,
    val name: String,
    val status: Boolean,
    val version: String,
    val processorId: String
)
