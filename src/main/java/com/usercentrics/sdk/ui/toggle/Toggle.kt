/*
 * A boolean switch with an optional change listener and disposal.
 */
package com.usercentrics.sdk.ui.toggle

interface Toggle {
    fun dispose()

    fun setListener(listener: ((Boolean) -> Unit)?)

    var currentState: Boolean
}
