/*
 * Declares fetching a numbered version file with request headers and returning the raw response.
 */
package com.usercentrics.sdk.tcf.network

import com.usercentrics.sdk.network.http.client.NetworkResponse

internal interface VersionFileClient {
    fun fetchVersionFile(version: Int, headers: Map<String, String>): NetworkResponse
}
