// Stand-in for the consent SDK's languages repository, which no registry serves.
package com.usercentrics.sdk.data.language.repository

import com.usercentrics.sdk.core.application.NetworkStrategy
import com.usercentrics.sdk.core.json.JsonParser
import com.usercentrics.sdk.etag.cache.EtagCache
import com.usercentrics.sdk.log.Logger
import com.usercentrics.sdk.network.etag.EtagNetworkHandler
import com.usercentrics.sdk.v2.language.api.LanguageApi
import kotlinx.serialization.Serializable

/** The languages file: the language codes the settings are translated into. */
@Serializable
internal data class AvailableLanguages(val languagesAvailable: List<String>)

internal class LanguageRepository(
    private val api: LanguageApi,
    private val jsonParser: JsonParser,
    logger: Logger,
    etagCache: EtagCache,
    networkStrategy: NetworkStrategy
) : EtagNetworkHandler(logger, etagCache, networkStrategy) {

    fun fetchAvailableLanguages(settingsId: String, version: String): List<String> {
        val json = fetchResponseBody { api.fetch(version, settingsId, headers) }
        return jsonParser.decode(AvailableLanguages.serializer(), json).languagesAvailable
    }

    override fun getCacheKey(): String = "languages"
}
