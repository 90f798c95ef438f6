/*
 * Describes an attribution link whose visibility is required and whose texts default to fixed
 * English strings.
 */
package com.usercentrics.sdk.models.settings

class PoweredByLink(
    val visible: Boolean,
    val label: String = "Powered by",
    val urlLabel: String = "Usercentrics Consent Management"
)
