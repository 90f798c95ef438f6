/*
 * Keeps member toggles in one shared state. A member reports its change through onStateChange,
 * which sets currentState; the observer then pushes the value to the other members before the
 * group's own listener runs.
 */
package com.usercentrics.sdk.ui.toggle

import com.usercentrics.sdk.ui.extensions.addIfNotPresent
import kotlin.properties.Delegates

internal class ToggleGroupImpl(initState: Boolean): ToggleGroup {
    private var toggleListener: (Boolean) -> Unit = {}
    private val toggles = mutableListOf<Toggle>()

    // Propagates every state change to all toggles of the group
    override var currentState: Boolean by Delegates.observable(initState) {_, oldValue, newValue ->
        if (oldValue != newValue) {
            toggles.forEach {
                // Members already at the new value are skipped, including the one that raised the
                // change.
                if (it.currentState != newValue) { it.currentState = newValue }
            }
        }
    }

    override fun dispose() {
        toggles.forEach { it.dispose() }
        toggles.clear()
        toggleListener = {}
    }

    override fun addToggle(toggle: Toggle) {
        // Only a toggle that is newly added is synced and given a listener.
        if (toggles.addIfNotPresent(toggle)) {
            if (currentState != toggle.currentState) {
                // A new member takes the group's state, not the other way round.
                toggle.currentState = currentState
            }
            toggle.setListener(::onStateChange)
        }
    }

    override fun removeToggle(toggle: Toggle) {
        toggle.setListener(null)
        toggles.remove(toggle)
    }

    fun onStateChange(newValue: Boolean) {
        currentState = newValue
        toggleListener.invoke(newValue)
    }

    override fun setListener(listener: ((Boolean) -> Unit)?) {
        toggleListener = listener ?: {}
    }
}
