// Stand-in for the consent SDK's TCF endpoints, which no registry serves.
package com.usercentrics.sdk.data.tcf.api

import com.usercentrics.sdk.network.http.client.HttpRequests
import com.usercentrics.sdk.services.api.NetworkResolver

internal class TcfVendorListApi(private val requests: HttpRequests, private val networkResolver: NetworkResolver)

internal class TcfDeclarationsApi(private val requests: HttpRequests, private val networkResolver: NetworkResolver)
