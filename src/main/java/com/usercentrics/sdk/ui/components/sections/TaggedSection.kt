package com.usercentrics.sdk.ui.components.sections

import com.usercentrics.sdk.ui.components.buttons.LabelAction

/**
 * @property id Section reference
 * @property name Label referring to the section content
 * @property info Label and action
 * @property tags Tags of the section
 */

class TaggedSection(
    val id: String? = null,
    val name: String? = null,
    val info: LabelAction? = null,
    val tags: List<String> = listOf()
) : Section()
