/*
 * Text file storage addressed by path. It creates, lists, moves and deletes directories, and read
 * and list may return null.
 */
package com.usercentrics.sdk.v2.file

internal interface FileStorage {

    fun clear()
    fun createDirectories(path: String)
    fun delete(path: String)
    fun list(path: String): List<String>?
    fun move(path: String, newPath: String)
    fun read(path: String): String?
    fun write(path: String, text: String)

    companion object
}
