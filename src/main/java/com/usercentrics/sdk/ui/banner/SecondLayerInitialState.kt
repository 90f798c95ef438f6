/*
 * Starting state for the second layer; a null field means no value was given.
 */
package com.usercentrics.sdk.ui.banner

data class SecondLayerInitialState(
    val ccpaToggleValue: Boolean? = null,
    val tabIndex: Int? = null,
)
