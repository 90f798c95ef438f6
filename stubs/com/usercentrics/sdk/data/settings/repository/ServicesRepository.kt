// Stand-in for the consent SDK's aggregator services repository, which no registry serves.
package com.usercentrics.sdk.data.settings.repository

import com.usercentrics.sdk.core.application.NetworkStrategy
import com.usercentrics.sdk.core.json.JsonParser
import com.usercentrics.sdk.data.settings.api.ServicesApi
import com.usercentrics.sdk.etag.cache.EtagCache
import com.usercentrics.sdk.log.Logger
import com.usercentrics.sdk.network.etag.EtagNetworkHandler
import com.usercentrics.sdk.v2.settings.data.ServiceSettings
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import kotlinx.serialization.builtins.ListSerializer

/** The aggregator answers a JSON array of services. */
internal class ServicesRepository(
    private val api: ServicesApi,
    private val jsonParser: JsonParser,
    logger: Logger,
    etagCache: EtagCache,
    networkStrategy: NetworkStrategy
) : EtagNetworkHandler(logger, etagCache, networkStrategy),
    com.usercentrics.sdk.settings.repository.ServicesRepository {

    override fun fetchServices(language: String, services: List<ServiceSettings>): List<UsercentricsService> {
        val json = fetchResponseBody { api.fetch(language, services, headers) }
        return jsonParser.decode(ListSerializer(UsercentricsService.serializer()), json)
    }

    override fun getCacheKey(): String = "services"
}
