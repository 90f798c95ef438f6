/*
 * Records one consent decision, keeping its time in both seconds and milliseconds.
 */
package com.usercentrics.sdk.models.settings

import com.usercentrics.sdk.core.time.Timestamp

public data class LegacyConsentHistoryEntry(
    val action: ConsentAction,
    val status: Boolean,
    val type: ConsentType,
    val language: String,
    val timestampInSeconds: Double,
    val timestampInMillis: Long
) {
    /**
     * Recomputed on each read, from timestampInMillis only.
     */
    internal val formattedTimestamp: String
        get() = Timestamp(timestampInMillis).format()
}
