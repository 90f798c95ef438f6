/*
 * Builds a serializable snapshot of one consent event from settings, a controller id and service
 * models, stamped with the application version and a time. The create factory folds the action and
 * type into DataTransferObjectConsent. It maps each ServiceModel to a DataTransferObjectService
 * and gathers the settings identifiers into DataTransferObjectSettings.
 */
package com.usercentrics.sdk.models.dataFacade

import com.usercentrics.sdk.application.AppInfo
import com.usercentrics.sdk.core.time.TimeUtils
import com.usercentrics.sdk.extensions.normalizeTimestamp
import com.usercentrics.sdk.models.settings.ConsentAction
import com.usercentrics.sdk.models.settings.ConsentType
import com.usercentrics.sdk.models.settings.ServiceModel
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class DataTransferObject(
    val applicationVersion: String,
    val consent: DataTransferObjectConsent,
    val settings: DataTransferObjectSettings,
    val services: List<DataTransferObjectService>,
    @SerialName("timestamp") val timestampInSeconds: Long
) {
    companion object {
        /**
         * Callers may leave out timestampInSeconds to use the current time, and optionalText to
         * leave the TCF2 special vendor consent field empty.
         */
        fun create(
            settings: UsercentricsSettings,
            controllerId: String,
            services: List<ServiceModel>,
            consentAction: ConsentAction,
            consentType: ConsentType,
            optionalText: String? = null,
            timestampInSeconds: Long? = null
        ): DataTransferObject {
            val settingsVersion = settings.version
            val applicationVersion = AppInfo.applicationVersion()
            val mappedConsents = DataTransferObjectConsent(
                consentAction,
                consentType
            )
            // Keeps the order and count of services, and copies each service's consent status as
            // it stands at call time.
            val mappedServices = services.map {
                DataTransferObjectService(
                    it.id,
                    it.name,
                    it.consent.status,
                    it.version,
                    it.processorId
                )
            }
            // A null optionalText is stored as an empty string, so this field is never null.
            val mappedSettings = DataTransferObjectSettings(
                settingsId = settings.settingsId,
                controllerId = controllerId,
                tcf2SpecialVendorConsent = optionalText ?: "",
                settingsVersion = settingsVersion,
                tcfSettingsVersion = settings.tcfSettingsVersion
            )

            // An explicit timestamp replaces the clock reading, and either value goes through
            // normalizeTimestamp before it is stored.
            val timestamp = normalizeTimestamp(timestampInSeconds ?: TimeUtils().currentTimestamp())
            return DataTransferObject(
                applicationVersion,
                mappedConsents,
                mappedSettings,
                mappedServices,
                timestamp
            )
        }
    }
}
