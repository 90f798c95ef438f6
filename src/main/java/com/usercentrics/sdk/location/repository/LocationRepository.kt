/*
 * Resolves the user's location from a fresh cached reply, otherwise from the country API, and
 * falls back to a stale cache when the fetch fails. The raw reply string is what gets cached, and
 * it is parsed again on each read.
 */
package com.usercentrics.sdk.location.repository

import com.usercentrics.sdk.common.json.JsonParser
import com.usercentrics.sdk.common.json.defaultJson
import com.usercentrics.sdk.common.time.Timestamp
import com.usercentrics.sdk.location.api.CountryApi
import com.usercentrics.sdk.location.cache.LocationCache
import com.usercentrics.sdk.v2.location.data.LocationData
import com.usercentrics.sdk.v2.location.data.LocationDataResponse

internal class LocationRepository(
    private val locationApi: CountryApi,
    private val locationCache: LocationCache,
    private val jsonParser: JsonParser
) : LocationProvider {
    override fun provide(): LocationData {
        val cache = locationCache.getLocation()
        // The cache lifetime is seven days from the saved time, so a reply saved on day 1 is
        // served until day 8.
        val cacheExpirationTime = Timestamp(locationCache.getTimestamp()).plusDays(7)

        if (cache != null && cacheExpirationTime.diff(Timestamp()) > 0) {
            return parseLocation(cache)
        }

        var location: LocationData

        try {
            val response = locationApi.fetchCountry()
            val responseBody = response.body()
            location = parseLocation(responseBody)

            // The reply is saved only after parsing succeeds, so a reply that cannot be decoded is
            // never cached.
            locationCache.saveLocation(responseBody)
        } catch (exception: Exception) {
            // On any failure a stale cached reply is used if one exists. With no cache, the
            // original exception propagates.
            location = cache?.let { parseLocation(it) } ?: throw exception
        }

        return location
    }

    private fun parseLocation(responseBody: String): LocationData {
        return defaultJson().decode(LocationDataResponse.serializer(), responseBody).data
    }

    companion object
}
