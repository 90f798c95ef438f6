// Stand-in for the consent SDK's HTTP layer (NetworkResponse, HttpClient, HttpRequests), which no registry serves:
// plain HttpURLConnection calls.
package com.usercentrics.sdk.network.http.client

import com.usercentrics.sdk.ui.useragent.UserAgentProvider
import kotlinx.coroutines.CoroutineDispatcher
import java.net.HttpURLConnection
import java.net.URL

/** Status, body and response headers of one HTTP exchange. */
public class NetworkResponse(
    public val response: String,
    public val statusCode: Int = HttpURLConnection.HTTP_OK,
    public val headers: Map<String, String> = emptyMap()
) {
    public fun body(): String = response

    /** Header value by case-insensitive name. */
    public fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value
}

/** Sends requests with the given connect and read timeout. */
public class HttpClient(private val timeoutMillis: Long) {

    public fun get(url: String, headers: Map<String, String>): NetworkResponse = request("GET", url, null, headers)

    public fun post(url: String, body: String, headers: Map<String, String>): NetworkResponse = request("POST", url, body, headers)

    private fun request(method: String, url: String, body: String?, headers: Map<String, String>): NetworkResponse {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = timeoutMillis.toInt()
            connection.readTimeout = timeoutMillis.toInt()
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            if (body != null) {
                connection.doOutput = true
                if (headers.keys.none { it.equals("Content-Type", ignoreCase = true) }) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                }
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val status = connection.responseCode
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            val responseHeaders = connection.headerFields
                .filterKeys { it != null }
                .mapValues { (_, values) -> values.joinToString(",") }
            return NetworkResponse(text, status, responseHeaders)
        } finally {
            connection.disconnect()
        }
    }
}

/** GET and POST for the SDK's APIs; post answers the response body. */
public interface HttpRequests {
    public fun get(url: String, headers: Map<String, String> = emptyMap()): NetworkResponse
    public fun post(url: String, body: String, headers: Map<String, String>? = null): String
}

/** The SDK's callers also know HttpRequests as RestClient. */
public typealias RestClient = HttpRequests

/** Adds the SDK user agent to every request. The calls are blocking: callers run them off the main thread. */
public class DefaultHttpRequests(
    private val httpClient: HttpClient,
    private val userAgentProvider: UserAgentProvider,
    @Suppress("unused") private val mainDispatcher: CoroutineDispatcher,
    @Suppress("unused") private val backgroundDispatcher: CoroutineDispatcher
) : HttpRequests {

    override fun get(url: String, headers: Map<String, String>): NetworkResponse =
        httpClient.get(url, withUserAgent(headers))

    override fun post(url: String, body: String, headers: Map<String, String>?): String {
        val response = httpClient.post(url, body, withUserAgent(headers ?: emptyMap()))
        if (response.statusCode !in 200..299) {
            throw com.usercentrics.sdk.errors.NetworkException("POST $url answered ${response.statusCode}")
        }
        return response.body()
    }

    private fun withUserAgent(headers: Map<String, String>): Map<String, String> =
        mapOf("User-Agent" to userAgentProvider.getUserAgentInfo().getUserAgent()) + headers
}
