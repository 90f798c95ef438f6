// Stand-in for the consent SDK's ETag cache base class, which no registry serves.
package com.usercentrics.sdk.network.cache.base

import com.usercentrics.sdk.errors.EtagNotFoundException
import com.usercentrics.sdk.etag.cache.EtagCacheStore
import com.usercentrics.sdk.log.Logger
import com.usercentrics.sdk.network.http.client.NetworkResponse

/** Keeps the last body per cache key under its ETag and asks the server with If-None-Match. */
internal abstract class EtagCacheHandler(
    private val logger: Logger,
    private val etagCacheStore: EtagCacheStore
) {
    abstract fun getCacheKey(): String

    /** Request headers: If-None-Match with the stored ETag, none when nothing is stored. */
    val headers: Map<String, String>
        get() = etagCacheStore.getEtag(getCacheKey())?.let { mapOf("If-None-Match" to it) } ?: emptyMap()

    /** Stores the body under the response's ETag (when it has one) and answers the body. */
    fun cacheResponseBody(response: NetworkResponse): String {
        val body = response.body()
        val etag = response.header("ETag")
        if (etag.isNullOrBlank()) {
            logger.debug("No ETag for ${getCacheKey()}, response not cached")
        } else {
            etagCacheStore.store(getCacheKey(), etag, body)
        }
        return body
    }

    @Throws(EtagNotFoundException::class)
    fun getCachedBody(): String {
        val key = getCacheKey()
        val etag = etagCacheStore.getEtag(key) ?: throw EtagNotFoundException(key)
        return etagCacheStore.getBody(key, etag)
    }
}
