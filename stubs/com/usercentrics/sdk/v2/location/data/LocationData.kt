// Stand-in for the consent SDK's location models, which no registry serves.
package com.usercentrics.sdk.v2.location.data

import kotlinx.serialization.Serializable

@Serializable
public data class UsercentricsLocation(
    val countryCode: String = "",
    val countryName: String = "",
    val regionCode: String = ""
)

/** The "data" object of the clientLocation GraphQL answer. */
@Serializable
public data class LocationData(val clientLocation: UsercentricsLocation) {
    public fun toUsercentricsLocation(): UsercentricsLocation = clientLocation
}

@Serializable
public data class LocationDataResponse(val data: LocationData)
