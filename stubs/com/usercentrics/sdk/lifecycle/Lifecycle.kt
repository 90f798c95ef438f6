// Stand-in for the consent SDK's app lifecycle hooks, which no registry serves.
package com.usercentrics.sdk.lifecycle

import com.usercentrics.sdk.domain.session.SessionTracker

public interface ApplicationLifecycleListener {
    public fun start()
    public fun stop()
}

/** Knows whether the SDK's session is running. */
internal class LifecycleHandler(private val sessionTracker: SessionTracker, private val controllerId: String) {
    @Volatile
    var isActive: Boolean = false
        private set

    fun onStart() {
        isActive = true
    }

    fun onStop() {
        isActive = false
    }
}

internal class MainApplicationLifecycleListener(private val handler: LifecycleHandler) : ApplicationLifecycleListener {
    override fun start() = handler.onStart()
    override fun stop() = handler.onStop()
}
