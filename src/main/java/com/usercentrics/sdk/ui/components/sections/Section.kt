/*
 * Sealed root for section models, so SectionsView's type dispatch must cover every subclass.
 */
package com.usercentrics.sdk.ui.components.sections

sealed class Section
