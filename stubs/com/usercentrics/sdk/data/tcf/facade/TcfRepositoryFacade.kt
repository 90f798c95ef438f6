// Stand-in for the consent SDK's TCF repository facade, which no registry serves.
package com.usercentrics.sdk.data.tcf.facade

import com.usercentrics.sdk.data.tcf.repository.TcfDeclarationsRepository
import com.usercentrics.sdk.data.tcf.repository.TcfVendorListRepository

internal interface TcfRepositoryFacade

internal class DefaultTcfRepositoryFacade(
    private val vendorListRepository: TcfVendorListRepository,
    private val declarationsRepository: TcfDeclarationsRepository
) : TcfRepositoryFacade
