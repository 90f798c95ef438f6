/*
 * Declares one fetch that takes a URL, id, version and headers and returns the NetworkResponse.
 */
package com.usercentrics.sdk.network.request

import com.usercentrics.sdk.http.client.response.NetworkResponse

public interface ConsentRequestClient {
    public fun fetch(
        url: String,
        id: String,
        version: String,
        headers: Map<String, String>
    ): NetworkResponse
}
