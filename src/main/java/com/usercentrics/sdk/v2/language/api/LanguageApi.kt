/*
 * Fetches language data for a settings id from a URL with the given headers.
 */
package com.usercentrics.sdk.v2.language.api

import com.usercentrics.sdk.domain.api.http.NetworkResponse

internal interface LanguageApi {

    fun fetch(
        url: String,
        settingsId: String,
        headers: Map<String, String>
    ): NetworkResponse
}
