/*
 * Holds header and footer settings plus an ordered list of content sections.
 */
package com.usercentrics.sdk.models.settings

internal class LayoutSettings(
    val headerSettings: HeaderSettings,
    val footerSettings: FooterSettings,
    val contentSettings: List<ContentSettings>
)
