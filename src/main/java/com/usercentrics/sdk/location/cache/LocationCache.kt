/*
 * Stores one location reply string and the time it was saved.
 */
package com.usercentrics.sdk.location.cache

internal interface LocationCache {
    fun getTimestamp(): Long
    fun saveLocation(response: String)
    fun getLocation(): String?
}
