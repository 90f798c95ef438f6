/*
 * Builds the language file URL from the resolver's base URL and sends a GET with the caller's
 * headers. For language "de" the URL is base/tcf2/de.json; the language is inserted as given,
 * without encoding.
 */
package com.usercentrics.sdk.tcf.network

import com.usercentrics.sdk.network.http.client.NetworkResponse
import com.usercentrics.sdk.network.http.client.RestClient
import com.usercentrics.sdk.services.api.NetworkResolver

internal class LanguageFileClientImpl(
    private val restClient: RestClient,
    private val networkResolver: NetworkResolver,
) : LanguageFileClient {
    private fun getLanguageUrl(language: String): String =
        "${networkResolver.getBaseUrl()}/tcf2/$language.json"

    override fun fetchLanguageFile(language: String, headers: Map<String, String>): NetworkResponse {
        val url = getLanguageUrl(language)
        return restClient.get(url, headers)
    }
}
