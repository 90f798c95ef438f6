// Stand-in for the consent SDK's UI callbacks, which no registry serves.
package com.usercentrics.sdk.ui

import com.usercentrics.sdk.core.CallbacksHolder
import com.usercentrics.sdk.domain.storage.KeyValueStorage

public interface UiCallbacks

public class DefaultUiCallbacks(private val callbacksHolder: CallbacksHolder, private val storage: KeyValueStorage) : UiCallbacks
