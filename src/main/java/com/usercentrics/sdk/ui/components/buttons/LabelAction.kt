/*
 * Pairs a text label with the callback to run when it is acted on.
 */
package com.usercentrics.sdk.ui.components.buttons

class LabelAction(val label: String, val callback: () -> Unit)
