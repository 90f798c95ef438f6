/*
 * Holds the CCPA and TCF2 consent strings as a serializable model, under those JSON keys. Two
 * instances with the same two strings compare equal and hash alike, and each string may be null.
 */
package com.usercentrics.sdk.models.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class GraphQLConsentString (
    @SerialName("CCPA") private val ccpa: String?,
    @SerialName("TCF2") private val tcf2: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GraphQLConsentString) return false

        if (ccpa != other.ccpa) return false
        if (tcf2 != other.tcf2) return false

        return true
    }

    override fun hashCode(): Int {
        // A null string adds 0, so an instance with both strings null hashes to 0.
        var result = ccpa?.hashCode() ?: 0
        result = 31 * result + (tcf2?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GraphQLConsentString(CCPA=$ccpa, TCF2=$tcf2)"
    }
}
