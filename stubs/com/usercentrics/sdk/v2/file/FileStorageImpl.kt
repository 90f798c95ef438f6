// Stand-in for the consent SDK's file storage, which no registry serves: plain files under one root directory.
package com.usercentrics.sdk.v2.file

import java.io.File

/** Paths are relative to the root; folders are created as needed. */
internal class FileStorageImpl(private val root: File) : FileStorage {

    private fun file(path: String) = File(root, path)

    override fun clear() {
        root.listFiles()?.forEach { it.deleteRecursively() }
    }

    override fun createDirectories(path: String) {
        file(path).mkdirs()
    }

    override fun delete(path: String) {
        file(path).deleteRecursively()
    }

    override fun list(path: String): List<String>? = file(path).list()?.sorted()?.takeIf { it.isNotEmpty() }

    override fun move(path: String, newPath: String) {
        val source = file(path)
        if (!source.exists()) return
        val target = file(newPath)
        target.deleteRecursively()
        target.parentFile?.mkdirs()
        if (!source.renameTo(target)) {
            source.copyRecursively(target, overwrite = true)
            source.deleteRecursively()
        }
    }

    override fun read(path: String): String? = file(path).takeIf { it.isFile }?.readText()

    override fun write(path: String, text: String) {
        val target = file(path)
        target.parentFile?.mkdirs()
        target.writeText(text)
    }
}
