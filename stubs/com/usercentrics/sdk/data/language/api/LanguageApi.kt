// Stand-in for the consent SDK's languages endpoint, which no registry serves.
package com.usercentrics.sdk.data.language.api

import com.usercentrics.sdk.network.http.client.HttpRequests
import com.usercentrics.sdk.network.http.client.NetworkResponse
import com.usercentrics.sdk.services.api.NetworkResolver

/** GET <base>/settings/<settingsId>/<version>/languages.json; the in-tree interface calls the version "url". */
internal class LanguageApi(
    private val requests: HttpRequests,
    private val networkResolver: NetworkResolver
) : com.usercentrics.sdk.v2.language.api.LanguageApi {
    override fun fetch(url: String, settingsId: String, headers: Map<String, String>): NetworkResponse =
        requests.get("${networkResolver.getBaseUrl()}/settings/$settingsId/$url/languages.json", headers)
}
