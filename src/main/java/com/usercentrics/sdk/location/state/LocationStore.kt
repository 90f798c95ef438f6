/*
 * Holds one MutableState of UsercentricsLocation. fetchLocation runs the provider inside the
 * state's load block and converts its LocationData to UsercentricsLocation, and getLocation hands
 * out that same state object.
 */
package com.usercentrics.sdk.location.state

import com.usercentrics.sdk.location.repository.LocationProvider
import com.usercentrics.sdk.core.state.MutableState
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

internal class LocationStore(
    private val locationRepository: LocationProvider
) : LocationHolder {
    private val location = MutableState<UsercentricsLocation>()

    suspend fun fetchLocation() {
        getLocation().load {
            locationRepository.provide().toUsercentricsLocation()
        }
    }

    override fun getLocation(): MutableState<UsercentricsLocation> {
        return location
    }
}
