/*
 * Callbacks the banner UI sends out: a saved consent decision, a change of second-layer state, and
 * a clicked link.
 */
package com.usercentrics.sdk.ui.banner

import com.usercentrics.sdk.SaveDecision

internal interface BannerListener {
    fun onSaveDecision(decision: SaveDecision)
    fun onStateChanged(state: SecondLayerInitialState)
    fun onLinkClicked(link: String)
}
