// Stand-in for the consent SDK's local data service, which no registry serves.
package com.usercentrics.sdk.domain.local

import com.usercentrics.sdk.domain.storage.LocalStorage
import com.usercentrics.sdk.log.Logger

internal class LocalDataService(private val storage: LocalStorage, private val logger: Logger)
