// Stand-in for the consent SDK's application info, which no registry serves.
package com.usercentrics.sdk.application

internal object AppInfo {
    /** The host app's version, as set at start; empty until then. */
    @Volatile
    var version: String = ""

    fun applicationVersion(): String = version
}
