// Stand-in for the consent SDK's TCF data model, which no registry serves.
package com.usercentrics.sdk.services.tcf.interfaces

import kotlinx.serialization.Serializable

@Serializable
public data class TCFPurpose(val id: Int, val name: String, val purposeDescription: String = "")

@Serializable
public data class TCFFeature(val id: Int, val name: String, val purposeDescription: String = "")

@Serializable
public data class TCFVendor(
    val id: Int,
    val name: String,
    val purposeIds: List<Int> = emptyList(),
    val featureIds: List<Int> = emptyList()
)

/** The IAB TCF data of one settings: purposes, features and vendors. */
@Serializable
public data class TCFData(
    val purposes: List<TCFPurpose> = emptyList(),
    val features: List<TCFFeature> = emptyList(),
    val vendors: List<TCFVendor> = emptyList()
)
