/*
 * Declares how consent toggle groups are built, either from toggle settings or from an identifier
 * with service options, and how to reload, clear and list services.
 */
package com.usercentrics.sdk.ui.toggle

import com.usercentrics.sdk.models.settings.ConsentOption
import com.usercentrics.sdk.models.settings.ServiceOptions
import com.usercentrics.sdk.models.settings.ToggleSettings

internal interface ToggleRegistry {
    fun reload()

    fun clear()

    fun getServices(): List<ConsentOption>

    fun createToggleFor(settings: ToggleSettings): ToggleGroup

    fun createToggle(identifier: String, contentOptions: ServiceOptions): ToggleGroup
}
