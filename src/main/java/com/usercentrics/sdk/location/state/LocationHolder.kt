/*
 * Exposes the shared location state so readers can observe it without triggering a fetch.
 */
package com.usercentrics.sdk.location.state

import com.usercentrics.sdk.core.state.MutableState
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

internal interface LocationHolder {
    fun getLocation(): MutableState<UsercentricsLocation>
}
