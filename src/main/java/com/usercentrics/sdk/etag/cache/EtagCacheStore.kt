/*
 * Contract for a body cache keyed by etag with a staging area. getBody throws
 * EtagNotFoundException when nothing is stored for that key and etag.
 */
package com.usercentrics.sdk.etag.cache

import com.usercentrics.sdk.errors.EtagNotFoundException

internal interface EtagCacheStore {
    fun commitStaging()
    fun deleteStaging()
    fun swapStaging()

    @Throws(EtagNotFoundException::class)
    fun getBody(key: String, etag: String): String
    fun getEtag(key: String): String?
    fun store(key: String, etag: String, body: String)
}
