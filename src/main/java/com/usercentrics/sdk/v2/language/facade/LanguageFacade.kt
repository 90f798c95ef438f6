/*
 * Loads the available languages for a settings id and version through the dispatcher, then reports
 * the selected language or an error through callbacks.
 */
package com.usercentrics.sdk.v2.language.facade

import com.usercentrics.sdk.errors.NetworkException
import com.usercentrics.sdk.v2.async.dispatcher.Dispatcher
import com.usercentrics.sdk.v2.language.service.LanguageService

internal class LanguageFacade(
    private val languageService: LanguageService,
    private val dispatcher: Dispatcher
) {

    fun resolveLanguage(
        settingsId: String,
        version: String,
        defaultLanguage: String,
        onSuccess: (detectedLanguage: String) -> Unit,
        onError: (exception: NetworkException) -> Unit
    ) {
        val task = dispatcher.dispatch {
            languageService.loadLanguages(settingsId, version, defaultLanguage)
        }
        // Every failure reaches onError as a NetworkException. Any other exception is wrapped with
        // a generic message and kept as the cause.
        task.onFailure { onError(it as? NetworkException ?: NetworkException("Something went wrong while fetching the available languages.", it)) }
        // The value comes from getSelectedLanguage after loading ends, not from what loadLanguages
        // returns.
        task.onSuccess { onSuccess(languageService.getSelectedLanguage().await()) }
    }
}
