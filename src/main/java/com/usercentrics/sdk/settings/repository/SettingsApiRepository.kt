/*
 * Fetches settings JSON for a settings id, version and language through the consent request
 * client, then decodes it into UsercentricsSettings. The request runs inside the inherited
 * fetchResponseBody. The base handler gets this repository's fixed cache key through getCacheKey.
 */
package com.usercentrics.sdk.settings.repository

import com.usercentrics.sdk.core.application.NetworkStrategy
import com.usercentrics.sdk.core.json.JsonParser
import com.usercentrics.sdk.core.json.defaultJson
import com.usercentrics.sdk.etag.cache.EtagCacheStore
import com.usercentrics.sdk.network.etag.EtagNetworkHandler
import com.usercentrics.sdk.network.request.ConsentRequestClient
import com.usercentrics.sdk.log.Logger
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import kotlinx.serialization.decodeFromString

internal class SettingsApiRepository(
    private val api: ConsentRequestClient,
    private val jsonParser: JsonParser,
    logger: Logger,
    etagCacheStorage: EtagCacheStore,
    networkStrategy: NetworkStrategy
) : EtagNetworkHandler(logger, etagCacheStorage, networkStrategy),
    SettingsRepository {

    companion object {
        private const val CACHE_KEY = "settings"
    }

    override fun fetchSettings(settingsId: String, jsonFileVersion: String, jsonFileLanguage: String): UsercentricsSettings {
        // The client call is wrapped in the inherited fetchResponseBody, whose String result is
        // the body that is parsed below.
        val json = fetchResponseBody { api.fetch(settingsId, jsonFileVersion, jsonFileLanguage, headers) }

        return parseSettings(json)
    }

    /**
     * If the body does not decode into UsercentricsSettings, decodeFromString throws. Nothing here
     * catches it, so the exception reaches the caller of fetchSettings.
     */
    private fun parseSettings(json: String): UsercentricsSettings {
        return defaultJson().decodeFromString(json)
    }

    override fun getCacheKey(): String {
        return CACHE_KEY
    }
}
