/*
 * Declares fetching a TCF language file for a language, with request headers.
 */
package com.usercentrics.sdk.tcf.network

import com.usercentrics.sdk.network.http.client.NetworkResponse

internal interface LanguageFileClient {
    fun fetchLanguageFile(language: String, headers: Map<String, String>): NetworkResponse
}
