// Stand-in for the consent SDK's consent layer wiring, which no registry serves.
package com.usercentrics.sdk.domain.layer

import com.usercentrics.sdk.data.user.facade.DefaultUserFacade
import com.usercentrics.sdk.domain.decision.ConsentDecider
import com.usercentrics.sdk.domain.layer.handler.LoggingConsentHandler
import com.usercentrics.sdk.domain.layer.handler.RestoredConsentHandler
import com.usercentrics.sdk.domain.layer.handler.StoredConsentHandler
import com.usercentrics.sdk.domain.settings.DefaultSettingsService
import com.usercentrics.sdk.domain.storage.LocalStorage
import com.usercentrics.sdk.domain.tcf.TcfService

internal interface ConsentLayer

internal class DefaultConsentLayer(
    private val consentDecider: ConsentDecider,
    private val storage: LocalStorage,
    private val settingsService: DefaultSettingsService,
    private val userFacade: DefaultUserFacade,
    private val tcfService: TcfService,
    private val storedConsentHandler: StoredConsentHandler,
    private val loggingConsentHandler: LoggingConsentHandler,
    private val restoredConsentHandler: RestoredConsentHandler
) : ConsentLayer
