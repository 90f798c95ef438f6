// Stand-in for the consent SDK's user endpoint, which no registry serves.
package com.usercentrics.sdk.data.user.api

import com.usercentrics.sdk.core.json.JsonParser
import com.usercentrics.sdk.log.Logger
import com.usercentrics.sdk.network.http.client.HttpRequests
import com.usercentrics.sdk.services.api.NetworkResolver

internal class UserApi(
    private val logger: Logger,
    private val requests: HttpRequests,
    private val networkResolver: NetworkResolver,
    private val jsonParser: JsonParser
)
