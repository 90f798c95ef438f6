/*
 * Picks the response body for an ETag-cached request: offline, it reads the cached body; online,
 * it runs the supplied request and keeps a fresh 200 body or reuses the cache on 304.
 */
package com.usercentrics.sdk.network.etag

import com.usercentrics.sdk.core.application.NetworkStrategy
import com.usercentrics.sdk.exception.NetworkException
import com.usercentrics.sdk.http.client.response.NetworkResponse
import com.usercentrics.sdk.log.Logger
import com.usercentrics.sdk.network.cache.base.EtagCacheHandler
import com.usercentrics.sdk.etag.cache.EtagCacheStore
import java.net.HttpURLConnection

internal abstract class EtagNetworkHandler(
    logger: Logger,
    etagCacheStorage: EtagCacheStore,
    private val networkStrategy: NetworkStrategy,
) : EtagCacheHandler(logger, etagCacheStorage) {

    public companion object

    // Uses the cached body when the network strategy says so or the server answers 304.
    public fun fetchResponseBody(function: () -> NetworkResponse): String {
        // The request lambda is never called while offline.
        return if (networkStrategy.isOffline()) {
            getCachedBody()
        } else {
            with(function()) {
                // Any status besides 200 and 304 throws NetworkException, so failed responses
                // never fall back to the cache.
                when (statusCode) {
                    HttpURLConnection.HTTP_OK -> cacheResponseBody(this)
                    HttpURLConnection.HTTP_NOT_MODIFIED -> getCachedBody()
                    else -> throw NetworkException("Invalid Network Response")
                }
            }
        }
    }
}
