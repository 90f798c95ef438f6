/*
 * Builds file storage rooted at the app's cache directory. The context must not be null, because
 * the !! throws.
 */
package com.usercentrics.sdk.v2.file

import android.content.Context

internal class FileStorageFactory() {

    fun createFileStorage(context: Context?): FileStorage {
        val fileDir = context!!.cacheDir
        return FileStorageImpl(fileDir)
    }
}
