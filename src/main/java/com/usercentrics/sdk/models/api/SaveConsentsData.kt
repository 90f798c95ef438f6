/*
 * Pairs a DataTransferObject with optional consent strings. Both properties are private, so
 * callers read them through the getters. A shortcut exposes the wrapped object's
 * timestampInSeconds without going through getDataTransferObject.
 */
package com.usercentrics.sdk.models.api

import com.usercentrics.sdk.models.dataFacade.DataTransferObject
import kotlinx.serialization.Serializable

@Serializable
internal class SaveConsentsData(
    private val dataTransferObject: DataTransferObject,
    private val consentString: GraphQLConsentString?,
) {
    fun getConsentString() = consentString
    fun getDataTransferObject() = dataTransferObject
    /**
     * Reads through to the wrapped object on each call rather than storing its own copy of the
     * timestamp.
     */
    fun getDataTransferObjectTimestamp() = dataTransferObject.timestampInSeconds

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SaveConsentsData) return false

        if (dataTransferObject != other.dataTransferObject) return false
        if (consentString != other.consentString) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dataTransferObject.hashCode()
        // When consentString is null it adds 0, so the result is exactly 31 times the data
        // transfer object's hash.
        result = 31 * result + (consentString?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SaveConsentsData(dataTransferObject=$dataTransferObject, consentString=$consentString)"
    }

}
