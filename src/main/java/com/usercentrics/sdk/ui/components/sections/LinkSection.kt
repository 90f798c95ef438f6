package com.usercentrics.sdk.ui.components.sections

import com.usercentrics.sdk.ui.components.LinkOptions

/**
 * @property id Link reference
 * @property name Label referring to the link
 * @property options Link options
 */

class LinkSection(
    val id: String,
    val name: String,
    val options: LinkOptions?
) : Section()
