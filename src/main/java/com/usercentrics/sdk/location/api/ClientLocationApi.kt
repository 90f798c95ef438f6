/*
 * Fetches the caller's country by posting a GraphQL clientLocation query to the endpoint from
 * NetworkResolver. The query asks for country code, country name and region code, and the raw
 * reply is returned wrapped in a NetworkResponse.
 */
package com.usercentrics.sdk.location.api

import com.usercentrics.sdk.common.json.JsonParser
import com.usercentrics.sdk.common.json.defaultJson
import com.usercentrics.sdk.errors.NetworkException
import com.usercentrics.sdk.logging.Logger
import com.usercentrics.sdk.models.api.GraphQLQuery
import com.usercentrics.sdk.network.http.client.NetworkResponse
import com.usercentrics.sdk.network.http.client.RestClient
import com.usercentrics.sdk.services.api.NetworkResolver

internal class ClientLocationApi(
    private val logger: Logger,
    private val restClient: RestClient,
    private val networkResolver: NetworkResolver,
    private val jsonParser: JsonParser
) : CountryApi {

    override fun fetchCountry(): NetworkResponse {
        return try {
            val query = """query clientLocation { clientLocation { countryCode countryName regionCode } }"""
            // The body is a serialized GraphQLQuery with no variables, and its operationName
            // matches the single operation declared in the query text.
            val body = defaultJson().encode(
                GraphQLQuery.serializer(),
                GraphQLQuery(
                    operationName = "clientLocation",
                    query = query,
                    variables = null
                )
            )
            NetworkResponse(
                response = restClient.post(
                    networkResolver.resolve(),
                    body,
                    null
                )
            )
        } catch (exception: Exception) {
            // Any failure in encoding, posting or wrapping is logged and rethrown as
            // NetworkException with the cause kept, so callers only need to handle one exception
            // type.
            logger.error("Failed while fetching user country fetchUserCountry", exception)
            throw NetworkException("Something went wrong while fetching the user's country.", exception)
        }
    }
}
