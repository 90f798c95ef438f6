// Stand-in for the consent SDK's consent handlers, which no registry serves.
package com.usercentrics.sdk.domain.layer.handler

import com.usercentrics.sdk.domain.storage.LocalStorage
import com.usercentrics.sdk.log.Logger

internal class StoredConsentHandler(private val logger: Logger, private val storage: LocalStorage)

internal class LoggingConsentHandler(private val logger: Logger)

internal class RestoredConsentHandler(private val logger: Logger, private val storage: LocalStorage)
