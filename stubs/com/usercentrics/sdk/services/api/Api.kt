// Stand-in for the consent SDK's server access (address resolver, REST API, consents API), which no registry serves.
package com.usercentrics.sdk.services.api

import com.usercentrics.sdk.core.json.JsonParser
import com.usercentrics.sdk.models.api.GraphQLQueryMutation
import com.usercentrics.sdk.models.common.NetworkMode
import com.usercentrics.sdk.network.http.client.HttpRequests
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Where the SDK's server is. */
public interface NetworkResolver {
    /** Base address of the settings and file endpoints. */
    public fun getBaseUrl(): String

    /** Address of the GraphQL endpoint. */
    public fun resolve(): String
}

/**
 * The server address is a setting: the system property "consent.sdk.baseUrl", else the constructor value.
 * The network mode is kept for the callers; both modes use the same server here.
 */
public class DefaultNetworkResolver(
    public val networkMode: NetworkMode,
    private val baseUrl: String = System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL
) : NetworkResolver {
    override fun getBaseUrl(): String = baseUrl.trimEnd('/')

    override fun resolve(): String = "${getBaseUrl()}/graphql"

    public companion object {
        public const val BASE_URL_PROPERTY: String = "consent.sdk.baseUrl"
        public const val DEFAULT_BASE_URL: String = "http://127.0.0.1:18081"
    }
}

public interface RestApi {
    /** Reports one app session of the given settings to the server. */
    public fun trackSession(settingsId: String)
}

public class DefaultRestApi(
    private val requests: HttpRequests,
    private val networkResolver: NetworkResolver,
    private val userAgent: String
) : RestApi {
    override fun trackSession(settingsId: String) {
        val body = buildJsonObject { put("settingsId", settingsId) }.toString()
        requests.post("${networkResolver.getBaseUrl()}/session", body, mapOf("X-Request-Agent" to userAgent))
    }
}

/** Sends GraphQL consent mutations to the server. */
internal class ConsentsApi(
    private val requests: HttpRequests,
    private val networkResolver: NetworkResolver,
    private val jsonParser: JsonParser
) {
    fun saveConsents(query: GraphQLQueryMutation): String =
        requests.post(networkResolver.resolve(), jsonParser.encode(GraphQLQueryMutation.serializer(), query))
}
