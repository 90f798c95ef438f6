/*
 * Declares one fetch that takes a URL, a ServiceSettings list and headers and returns the
 * NetworkResponse.
 */
package com.usercentrics.sdk.network.request

import com.usercentrics.sdk.http.client.response.NetworkResponse
import com.usercentrics.sdk.v2.settings.data.ServiceSettings

public interface SettingsRequestClient {
    public fun fetch(
        url: String,
        services: List<ServiceSettings>,
        headers: Map<String, String>
    ): NetworkResponse
}
