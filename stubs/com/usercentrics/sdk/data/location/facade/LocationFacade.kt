// Stand-in for the consent SDK's location facade, which no registry serves.
package com.usercentrics.sdk.data.location.facade

import com.usercentrics.sdk.location.repository.LocationProvider
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

internal interface LocationFacade {
    /** The user's location, from the cache or the server; blocking, network failures throw. */
    fun getLocation(): UsercentricsLocation
}

internal class DefaultLocationFacade(private val locationProvider: LocationProvider) : LocationFacade {
    override fun getLocation(): UsercentricsLocation = locationProvider.provide().toUsercentricsLocation()
}
