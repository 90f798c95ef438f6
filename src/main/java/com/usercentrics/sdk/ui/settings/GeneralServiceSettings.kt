/*
 * Pairs controller details with legal-basis details; both references are fixed at construction.
 */
package com.usercentrics.sdk.ui.settings

import com.usercentrics.sdk.models.settings.ControllerDetails
import com.usercentrics.sdk.models.settings.LegalBasisDetails

class GeneralServiceSettings constructor(
    val general: ControllerDetails,
    val service: LegalBasisDetails
)
