// Stand-in for the consent SDK's consent event handler, which no registry serves.
package com.usercentrics.sdk.data.events.handler

import com.usercentrics.sdk.data.async.executor.TaskExecutor
import com.usercentrics.sdk.data.events.api.EventsApi
import com.usercentrics.sdk.data.settings.loader.SettingsLoader
import com.usercentrics.sdk.events.callback.ConsentEventHandler
import com.usercentrics.sdk.events.model.ConsentAction
import com.usercentrics.sdk.log.Logger

/** Sends each event in the background for the settings last loaded; nothing is sent before settings are loaded. */
internal class DefaultConsentEventHandler(
    private val eventsApi: EventsApi,
    private val settingsLoader: SettingsLoader,
    private val executor: TaskExecutor,
    private val logger: Logger
) : ConsentEventHandler {
    override fun onSimpleEvent(consentAction: ConsentAction, gdpr: String?, regulationKey: String) {
        val settingsId = settingsLoader.lastSettingsId() ?: return
        executor.execute {
            try {
                eventsApi.send(settingsId, consentAction.value, gdpr, regulationKey)
            } catch (e: Exception) {
                logger.error("Failed to send the consent event $consentAction", e)
            }
        }
    }
}
