// Stand-in for the consent SDK's storage names in this package, which no registry serves.
package com.usercentrics.sdk.persistence.storage

public typealias KeyValueStorage = com.usercentrics.sdk.domain.storage.KeyValueStorage

public enum class StorageKey(private val text: String) {
    LOCATION_CACHE("location_cache"),
    LOCATION_CACHE_TIMESTAMP("location_cache_timestamp");

    public fun key(): String = text
}
