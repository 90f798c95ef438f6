// Stand-in for the consent SDK's consent decider wiring, which no registry serves.
package com.usercentrics.sdk.domain.decision

import com.usercentrics.sdk.data.settings.loader.SettingsLoader
import com.usercentrics.sdk.domain.consent.ConsentsService
import com.usercentrics.sdk.domain.settings.DefaultSettingsService
import com.usercentrics.sdk.domain.storage.LocalStorage
import com.usercentrics.sdk.log.Logger

internal class ConsentDecider(
    private val consentsService: ConsentsService,
    private val settingsService: DefaultSettingsService,
    private val settingsLoader: SettingsLoader,
    private val storage: LocalStorage,
    private val logger: Logger
)
