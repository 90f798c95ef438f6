/*
 * Two TCF purpose groups, each constructed with a string key.
 */
package com.usercentrics.sdk.tcf

internal enum class TcfPurposeGroup(value: String) {
    LEGITIMATE_INTEREST("legIntPurposes"),
    PURPOSES("purposes"),
}
