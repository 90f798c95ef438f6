/*
 * Builds the version file URL from the resolver's base URL and sends a GET with the caller's
 * headers. For version 3 the URL is base/tcf2/en-v3.json, so the path always names the en variant.
 */
package com.usercentrics.sdk.tcf.network

import com.usercentrics.sdk.network.http.client.NetworkResponse
import com.usercentrics.sdk.network.http.client.RestClient
import com.usercentrics.sdk.services.api.NetworkResolver

internal class VersionFileClientImpl(
    private val restClient: RestClient,
    private val networkResolver: NetworkResolver,
) : VersionFileClient {
    private fun getVersionUrl(version: Int): String =
        "${networkResolver.getBaseUrl()}/tcf2/en-v$version.json"

    override fun fetchVersionFile(version: Int, headers: Map<String, String>): NetworkResponse {
        val url = getVersionUrl(version)
        return restClient.get(url, headers)
    }
}
