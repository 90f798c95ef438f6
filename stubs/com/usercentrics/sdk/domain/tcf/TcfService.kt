// Stand-in for the consent SDK's TCF service wiring, which no registry serves.
package com.usercentrics.sdk.domain.tcf

import com.usercentrics.sdk.data.async.executor.TaskExecutor
import com.usercentrics.sdk.data.settings.loader.SettingsLoader
import com.usercentrics.sdk.data.tcf.loader.TcfDataLoader
import com.usercentrics.sdk.data.user.facade.DefaultUserFacade
import com.usercentrics.sdk.domain.consent.ConsentsService
import com.usercentrics.sdk.domain.settings.DefaultSettingsService
import com.usercentrics.sdk.domain.storage.LocalStorage
import com.usercentrics.sdk.log.Logger

internal class TcfService(
    private val logger: Logger,
    private val settingsService: DefaultSettingsService,
    private val settingsLoader: SettingsLoader,
    private val storage: LocalStorage,
    private val consentsService: ConsentsService,
    private val userFacade: DefaultUserFacade,
    private val tcfDataLoader: TcfDataLoader,
    private val executor: TaskExecutor
)
