// Stand-in for the consent SDK's observable state holder, which no registry serves.
package com.usercentrics.sdk.core.state

import java.util.concurrent.atomic.AtomicReference

/** Holds the last value set or loaded; empty (null) until then. */
public class MutableState<T> {
    private val value = AtomicReference<T?>(null)

    public fun current(): T? = value.get()

    public fun setValue(newValue: T) {
        value.set(newValue)
    }

    /** Runs the loader and keeps its result; a thrown error leaves the previous value. */
    public suspend fun load(block: suspend () -> T) {
        setValue(block())
    }
}
