// Stand-in for the consent SDK's language service, which no registry serves.
package com.usercentrics.sdk.v2.language.service

import com.usercentrics.sdk.data.language.repository.LanguageRepository
import com.usercentrics.sdk.domain.storage.LocalStorage
import com.usercentrics.sdk.log.Logger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Picks the language: the stored user choice when the settings offer it, else the default language when offered,
 * else the first offered one (the default when nothing is offered).
 */
internal class LanguageService(
    private val repository: LanguageRepository,
    private val storage: LocalStorage,
    private val logger: Logger
) {
    @Volatile
    private var selected = CompletableDeferred<String>()

    fun loadLanguages(settingsId: String, version: String, defaultLanguage: String) {
        val available = repository.fetchAvailableLanguages(settingsId, version)
        val stored = storage.getString(SELECTED_LANGUAGE_KEY)
        val language = when {
            stored != null && stored in available -> stored
            available.isEmpty() || defaultLanguage in available -> defaultLanguage
            else -> available.first()
        }
        logger.debug("Language $language selected from $available")
        if (selected.isCompleted) selected = CompletableDeferred()
        selected.complete(language)
    }

    /** Completes when loadLanguages has chosen. */
    fun getSelectedLanguage(): Deferred<String> = selected

    companion object {
        const val SELECTED_LANGUAGE_KEY = "selected_language"
    }
}
