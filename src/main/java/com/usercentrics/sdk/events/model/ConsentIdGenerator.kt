/*
 * Builds consent IDs by appending a random number to the current millisecond timestamp.
 */
package com.usercentrics.sdk.events.model

import com.usercentrics.sdk.common.time.Timestamp
import kotlin.random.Random

internal object ConsentIdGenerator {
    fun generateId(): String {
        val timestamp = Timestamp().millis()
        val id = Random.nextInt(0, 10_000)
        // The random part is not zero-padded, so timestamp 1000 with random 42 gives "100042" and
        // with random 4200 gives "10004200".
        return "$timestamp${id}"
    }
}
