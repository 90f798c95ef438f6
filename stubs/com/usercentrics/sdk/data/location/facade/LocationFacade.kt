// Stand-in for the consent SDK's location facade, which no registry serves.
package com.usercentrics.sdk.data.location.facade

import com.usercentrics.sdk.location.repository.LocationProvider

internal interface LocationFacade

internal class DefaultLocationFacade(private val locationProvider: LocationProvider) : LocationFacade
