/*
 * Contract for a predefined consent UI: show a banner or details for a layer, or close, each
 * returning a PredefinedUIResponse.
 */
package com.usercentrics.sdk.services

import com.usercentrics.sdk.tcf.TcfLayer
import com.usercentrics.sdk.models.settings.ConsentOption
import com.usercentrics.sdk.ui.PredefinedUIResponse

public interface PredefinedUIDelegate {
    public fun showBanner(layer: TcfLayer): PredefinedUIResponse

    /**
     * Unlike showBanner, both arguments here are nullable.
     */
    public fun showBannerWithServices(
        layer: TcfLayer?,
        categories: List<ConsentOption>?
    ): PredefinedUIResponse

    public fun showDetails(layer: TcfLayer): PredefinedUIResponse

    public fun close(): PredefinedUIResponse
}
