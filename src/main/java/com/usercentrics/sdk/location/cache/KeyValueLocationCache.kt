/*
 * Persists the last location reply string in key-value storage, together with the millisecond time
 * it was saved.
 */
package com.usercentrics.sdk.location.cache

import com.usercentrics.sdk.common.time.Timestamp
import com.usercentrics.sdk.persistence.storage.KeyValueStorage
import com.usercentrics.sdk.persistence.storage.StorageKey

internal class KeyValueLocationCache(
    private val keyValueStorage: KeyValueStorage
) : LocationCache {
    override fun getTimestamp(): Long {
        // Returns 0 when nothing was saved, which reads as a save at the epoch and so is long
        // expired.
        return keyValueStorage.getLong(StorageKey.LOCATION_CACHE_TIMESTAMP.key(), 0L)
    }

    override fun saveLocation(location: String) {
        keyValueStorage.put(StorageKey.LOCATION_CACHE.key(), location)
        // The timestamp is written on every save, so each save restarts the expiry window.
        keyValueStorage.putLong(StorageKey.LOCATION_CACHE_TIMESTAMP.key(), Timestamp().millis())
    }

    override fun getLocation(): String? {
        return keyValueStorage.getString(StorageKey.LOCATION_CACHE.key(), null)
    }
}
