/*
 * Contract for a banner layer: exposes its root view, shows it, and dismisses it with a completion
 * callback.
 */
package com.usercentrics.sdk.ui.banner

import android.view.View

internal interface BannerLayer {

    val view: View

    fun dismiss(callback: () -> Unit)

    fun show()
}
