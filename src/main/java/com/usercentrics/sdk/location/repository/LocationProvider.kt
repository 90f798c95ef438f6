/*
 * Supplies the current LocationData to callers such as LocationStore.
 */
package com.usercentrics.sdk.location.repository

import com.usercentrics.sdk.v2.location.data.LocationData

internal interface LocationProvider {
    fun provide(): LocationData
}
