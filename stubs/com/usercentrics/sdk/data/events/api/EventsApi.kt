// Stand-in for the consent SDK's consent event reporting, which no registry serves.
package com.usercentrics.sdk.data.events.api

import com.usercentrics.sdk.network.http.client.HttpRequests
import com.usercentrics.sdk.services.api.NetworkResolver
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Posts consent events to the server's events endpoint. */
internal class EventsApi(
    private val networkResolver: NetworkResolver,
    private val requests: HttpRequests,
    private val userAgent: String
) {
    fun send(settingsId: String, action: Int, gdpr: String?, regulationKey: String) {
        val body = buildJsonObject {
            put("settingsId", settingsId)
            put("action", action)
            put("gdpr", gdpr)
            put("regulation", regulationKey)
        }.toString()
        requests.post("${networkResolver.getBaseUrl()}/events", body, mapOf("X-Request-Agent" to userAgent))
    }
}
