// Stand-in for the consent SDK's settings and services endpoints, which no registry serves.
package com.usercentrics.sdk.data.settings.api

import com.usercentrics.sdk.log.Logger
import com.usercentrics.sdk.network.http.client.HttpRequests
import com.usercentrics.sdk.network.http.client.NetworkResponse
import com.usercentrics.sdk.network.request.ConsentRequestClient
import com.usercentrics.sdk.network.request.SettingsRequestClient
import com.usercentrics.sdk.services.api.NetworkResolver
import com.usercentrics.sdk.v2.settings.data.ServiceSettings

/** GET <base>/settings/<settingsId>/<version>/<language>.json; SettingsApiRepository passes the settings id as "url". */
internal class SettingsApi(
    private val requests: HttpRequests,
    private val networkResolver: NetworkResolver
) : ConsentRequestClient {
    override fun fetch(url: String, id: String, version: String, headers: Map<String, String>): NetworkResponse =
        requests.get("${networkResolver.getBaseUrl()}/settings/$url/$id/$version.json", headers)
}

/**
 * GET <base>/aggregator/<language>?templates=<id>@<version>,... ; ServicesRepository passes the language as "url".
 */
internal class ServicesApi(
    private val logger: Logger,
    private val networkResolver: NetworkResolver,
    private val requests: HttpRequests
) : SettingsRequestClient {
    override fun fetch(url: String, services: List<ServiceSettings>, headers: Map<String, String>): NetworkResponse {
        val templates = services.joinToString(",") { "${it.serviceId}@${it.serviceVersion}" }
        logger.debug("Fetching ${services.size} services")
        return requests.get("${networkResolver.getBaseUrl()}/aggregator/$url?templates=$templates", headers)
    }
}
