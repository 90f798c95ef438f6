// Stand-in for the consent SDK's application plumbing (network strategy, HTTP client factory, logger holder and the
// component interface MainApplication implements), which no registry serves.
package com.usercentrics.sdk.core.application

import com.usercentrics.sdk.core.json.JsonParser
import com.usercentrics.sdk.data.async.executor.TaskExecutor
import com.usercentrics.sdk.data.language.processor.LanguageProcessor
import com.usercentrics.sdk.data.location.facade.LocationFacade
import com.usercentrics.sdk.data.settings.loader.SettingsLoader
import com.usercentrics.sdk.data.user.facade.DefaultUserFacade
import com.usercentrics.sdk.domain.decision.ConsentDecider
import com.usercentrics.sdk.domain.layer.ConsentLayer
import com.usercentrics.sdk.domain.local.LocalDataService
import com.usercentrics.sdk.domain.settings.DefaultSettingsService
import com.usercentrics.sdk.domain.storage.LocalStorage
import com.usercentrics.sdk.domain.tcf.TcfService
import com.usercentrics.sdk.etag.cache.EtagCache
import com.usercentrics.sdk.events.callback.ConsentEventHandler
import com.usercentrics.sdk.log.DefaultLogger
import com.usercentrics.sdk.log.LogWriter
import com.usercentrics.sdk.log.Logger
import com.usercentrics.sdk.models.common.LoggerLevel
import com.usercentrics.sdk.network.http.client.HttpClient
import com.usercentrics.sdk.rules.RuleSetService
import com.usercentrics.sdk.ui.UiCallbacks

/** Tells the ETag handlers to answer from the cache instead of asking the server. */
public interface NetworkStrategy {
    public fun isOffline(): Boolean
}

/** Always online: every request goes to the server. */
internal class DefaultNetworkStrategy : NetworkStrategy {
    override fun isOffline(): Boolean = false
}

internal object HttpClientFactory {
    fun create(timeoutMillis: Long): HttpClient = HttpClient(timeoutMillis)
}

/** The process-wide logger for code that has none handed in. */
internal class LoggerHolder private constructor() {
    private val logger: Logger = DefaultLogger(LoggerLevel.WARNING, LogWriter())

    fun getLogger(): Logger = logger

    companion object {
        private val instance = LoggerHolder()

        fun getInstance(): LoggerHolder = instance
    }
}

/** The SDK's dependency graph. */
internal interface ApplicationComponent {
    fun getConsentLayer(): ConsentLayer
    fun getUiCallbacks(): UiCallbacks
    fun tearDown(isFinal: Boolean)
    fun getConsentEventHandler(): Lazy<ConsentEventHandler>
    fun initialize()
    fun getConsentDecider(): ConsentDecider
    fun getLogger(): Logger
    fun getSettingsState(): Lazy<DefaultSettingsService>
    fun getSettingsSync(): SettingsLoader
    fun getLocationHolder(): DefaultUserFacade
    fun getEtagCache(): Lazy<EtagCache>
    fun getStorage(): Lazy<LocalStorage>
    fun getConsentBuilder(): LocalDataService
    fun getServiceContext(): RuleSetService
    fun getLocationStore(): LocationFacade
    fun getEventsSource(): LanguageProcessor
    fun getDecisionLogger(): TaskExecutor
    fun getTcfLayer(): Lazy<TcfService>
    fun getJsonParser(): JsonParser
    fun getNetworkStrategy(): NetworkStrategy
}
