// Stand-in for the consent SDK's TCF data loader, which no registry serves.
package com.usercentrics.sdk.data.tcf.loader

import com.usercentrics.sdk.data.async.executor.TaskExecutor
import com.usercentrics.sdk.data.tcf.facade.TcfRepositoryFacade

internal class TcfDataLoader(private val repositoryFacade: TcfRepositoryFacade, private val executor: TaskExecutor)
