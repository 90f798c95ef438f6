// Stand-in for the consent SDK's translation model, which no registry serves.
package com.usercentrics.sdk.v2.translation.data

import kotlinx.serialization.Serializable

@Serializable
public data class TranslationLabels(
    val title: String = "",
    val subtitle: String = "",
    val description: String = "",
    val language: String = ""
)

/** Translated labels and the translations of legal basis keys (key to text). */
@Serializable
public data class LegalBasisLocalization(
    val data: Map<String, String>? = null,
    val labels: TranslationLabels = TranslationLabels()
)
