// Stand-in for the consent SDK's rule-set data layer, which no registry serves.
package com.usercentrics.sdk.data.ruleset.api

import com.usercentrics.sdk.network.http.client.HttpRequests

internal class RuleSetApi(private val requests: HttpRequests)
