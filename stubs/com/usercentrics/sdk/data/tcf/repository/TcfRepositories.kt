// Stand-in for the consent SDK's TCF repositories, which no registry serves.
package com.usercentrics.sdk.data.tcf.repository

import com.usercentrics.sdk.core.application.NetworkStrategy
import com.usercentrics.sdk.core.json.JsonParser
import com.usercentrics.sdk.data.tcf.api.TcfDeclarationsApi
import com.usercentrics.sdk.data.tcf.api.TcfVendorListApi
import com.usercentrics.sdk.etag.cache.EtagCache
import com.usercentrics.sdk.log.Logger

internal class TcfVendorListRepository(
    private val api: TcfVendorListApi,
    private val jsonParser: JsonParser,
    private val logger: Logger,
    private val etagCache: EtagCache,
    private val networkStrategy: NetworkStrategy
)

internal class TcfDeclarationsRepository(
    private val api: TcfDeclarationsApi,
    private val jsonParser: JsonParser,
    private val logger: Logger,
    private val etagCache: EtagCache,
    private val networkStrategy: NetworkStrategy
)
