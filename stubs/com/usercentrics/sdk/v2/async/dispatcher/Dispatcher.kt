// Stand-in for the consent SDK's coroutine task dispatcher, which no registry serves.
package com.usercentrics.sdk.v2.async.dispatcher

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/** Runs suspend work on its dispatcher and hands the outcome to the callbacks registered on the returned task. */
internal class Dispatcher(dispatcher: CoroutineDispatcher) {
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    fun <T> dispatch(block: suspend CoroutineScope.() -> T): DispatchedTask<T> =
        DispatchedTask(scope, scope.async { block() })
}

/** Callbacks may be added before or after the work ends; each runs once with the outcome. */
internal class DispatchedTask<T>(private val scope: CoroutineScope, private val deferred: Deferred<T>) {

    fun onSuccess(callback: suspend (T) -> Unit): DispatchedTask<T> = apply {
        scope.launch {
            val result = runCatching { deferred.await() }
            if (result.isSuccess) callback(result.getOrThrow())
        }
    }

    fun onFailure(callback: (Throwable) -> Unit): DispatchedTask<T> = apply {
        scope.launch {
            runCatching { deferred.await() }.exceptionOrNull()?.let(callback)
        }
    }
}
