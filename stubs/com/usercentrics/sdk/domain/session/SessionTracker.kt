// Stand-in for the consent SDK's session tracker, which no registry serves.
package com.usercentrics.sdk.domain.session

import com.usercentrics.sdk.domain.storage.LocalStorage
import com.usercentrics.sdk.services.api.RestApi
import kotlin.concurrent.thread

internal interface SessionTracker {
    fun track()
}

/** Reports the session of the stored settings id in the background; without a stored id there is nothing to report. */
internal class DefaultSessionTracker(private val storage: LocalStorage, private val restApi: RestApi) : SessionTracker {
    override fun track() {
        val settingsId = storage.getString(SETTINGS_ID_KEY)?.takeIf { it.isNotBlank() } ?: return
        thread(name = "usercentrics-session") {
            runCatching { restApi.trackSession(settingsId) }
        }
    }

    companion object {
        const val SETTINGS_ID_KEY = "settings_id"
    }
}
