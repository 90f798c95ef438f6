// Stand-in for the consent SDK's background task executor, which no registry serves.
package com.usercentrics.sdk.data.async.executor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Runs work on the background dispatcher; the main dispatcher is where results are handed back. */
internal class TaskExecutor(
    val mainDispatcher: CoroutineDispatcher,
    backgroundDispatcher: CoroutineDispatcher
) {
    private val scope = CoroutineScope(SupervisorJob() + backgroundDispatcher)

    fun execute(block: () -> Unit) {
        scope.launch { block() }
    }
}
