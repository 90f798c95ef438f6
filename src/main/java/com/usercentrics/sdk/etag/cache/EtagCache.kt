/*
 * Caches response bodies on disk by identifier, key and etag, and can move the whole cache aside
 * to a staging directory, then restore or drop it. Paths are built from the identifier at each
 * call, so setIdentifier must come first.
 */
package com.usercentrics.sdk.etag.cache

import com.usercentrics.sdk.errors.EtagNotFoundException
import com.usercentrics.sdk.v2.file.FileStorage
import java.util.concurrent.atomic.AtomicReference

internal class EtagCache(private val fileStorage: FileStorage) : EtagCacheStore {
    private val identifier = AtomicReference<String?>(null)

    private fun etagsName(): String {
        val id = identifier.get()
        return "etags-$id"
    }

    private fun stagingName(): String {
        val id = identifier.get()
        return "etags-staging-$id"
    }

    private fun keyPath(key: String): String = "${etagsName()}/$key"

    /**
     * Drops any older staged copy, then moves the live directory to the staging name, which leaves
     * no live entries.
     */
    override fun commitStaging() {
        fileStorage.delete(stagingName())
        fileStorage.move(etagsName(), stagingName())
    }

    override fun deleteStaging() {
        fileStorage.delete(stagingName())
    }

    /**
     * The live entries are dropped, and the staged ones take their place.
     */
    override fun swapStaging() {
        fileStorage.delete(etagsName())
        fileStorage.move(stagingName(), etagsName())
        fileStorage.delete(stagingName())
    }

    @Throws(EtagNotFoundException::class)
    override fun getBody(key: String, etag: String): String {
        val path = "${keyPath(key)}/${unquote(etag)}"
        return fileStorage.read(path) ?: throw EtagNotFoundException(key)
    }

    override fun getEtag(key: String): String? {
        // Each key directory holds a single file, so the first listed name is the etag, put back
        // in quotes. The result is null when the key has no entries.
        return fileStorage.list(keyPath(key))?.firstOrNull()?.let { quote(it) }
    }

    override fun store(key: String, etag: String, body: String) {
        val path = keyPath(key)
        // Deleting the key directory first removes any older etag, so storing "v2" clears key/v1
        // before it writes key/v2.
        fileStorage.delete(path)
        fileStorage.createDirectories(path)
        fileStorage.write("$path/${unquote(etag)}", body)
    }

    fun setIdentifier(identifier: String) {
        this.identifier.set(identifier)
    }

    // Etags are kept on disk as file names without their surrounding quotes.
    private fun quote(etag: String) = "\"$etag\""

    private fun unquote(etag: String): String = etag.removeSurrounding("\"")

    companion object
}
