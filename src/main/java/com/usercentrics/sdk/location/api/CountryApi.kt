/*
 * Source of the raw country lookup reply, as a NetworkResponse.
 */
package com.usercentrics.sdk.location.api

import com.usercentrics.sdk.network.http.client.NetworkResponse

internal interface CountryApi {
    fun fetchCountry(): NetworkResponse
}
