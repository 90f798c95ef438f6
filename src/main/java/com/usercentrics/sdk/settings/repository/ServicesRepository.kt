/*
 * Declares the lookup that turns service id and version entries into full service records for a
 * given language.
 */
package com.usercentrics.sdk.settings.repository

import com.usercentrics.sdk.v2.settings.data.ServiceSettings
import com.usercentrics.sdk.v2.settings.data.UsercentricsService

internal interface ServicesRepository {
    fun fetchServices(language: String, services: List<ServiceSettings>): List<UsercentricsService>
}
