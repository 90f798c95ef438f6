/*
 * Wires the SDK's services together as lazily created singletons. Each field holds a Kotlin Lazy
 * whose initializer asks this component's getters for its dependencies, so an object is built only
 * on first request and is then shared. Common pieces feed many consumers and are the same instance
 * everywhere: the HTTP request factory, network resolver, JSON parser, ETag cache, logger and the
 * two key-value stores. The getters are open and initializers go through them, so a subclass
 * override reaches every object built from that dependency. initialize starts lifecycle, session
 * and pending-consent work; tearDown stops the listener and, when final, wipes storage.
 */
package com.usercentrics.sdk.core.application

import android.content.Context
import com.usercentrics.sdk.SdkBuild
import com.usercentrics.sdk.SdkGlobals
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.core.CallbacksHolder
import com.usercentrics.sdk.core.DefaultCallbacksHolder
import com.usercentrics.sdk.core.json.JsonParser
import com.usercentrics.sdk.data.async.executor.TaskExecutor
import com.usercentrics.sdk.etag.cache.EtagCache
import com.usercentrics.sdk.data.events.api.EventsApi
import com.usercentrics.sdk.events.callback.ConsentEventHandler
import com.usercentrics.sdk.data.events.handler.DefaultConsentEventHandler
import com.usercentrics.sdk.v2.file.FileStorage
import com.usercentrics.sdk.v2.file.FileStorageFactory
import com.usercentrics.sdk.data.language.api.LanguageApi
import com.usercentrics.sdk.v2.async.dispatcher.Dispatcher
import com.usercentrics.sdk.v2.language.service.LanguageService
import com.usercentrics.sdk.v2.language.facade.LanguageFacade
import com.usercentrics.sdk.data.language.processor.LanguageProcessor
import com.usercentrics.sdk.data.language.repository.LanguageRepository
import com.usercentrics.sdk.location.api.ClientLocationApi
import com.usercentrics.sdk.location.cache.KeyValueLocationCache
import com.usercentrics.sdk.data.location.facade.DefaultLocationFacade
import com.usercentrics.sdk.data.location.facade.LocationFacade
import com.usercentrics.sdk.location.repository.LocationRepository
import com.usercentrics.sdk.data.ruleset.api.RuleSetApi
import com.usercentrics.sdk.data.ruleset.facade.DefaultRuleSetFacade
import com.usercentrics.sdk.data.ruleset.facade.RuleSetFacade
import com.usercentrics.sdk.data.ruleset.repository.RuleSetRepository
import com.usercentrics.sdk.data.settings.api.ServicesApi
import com.usercentrics.sdk.data.settings.api.SettingsApi
import com.usercentrics.sdk.data.settings.facade.SettingsFacade
import com.usercentrics.sdk.data.settings.loader.DefaultSettingsLoader
import com.usercentrics.sdk.data.settings.loader.SettingsLoader
import com.usercentrics.sdk.data.settings.repository.ServicesRepository
import com.usercentrics.sdk.settings.repository.SettingsApiRepository
import com.usercentrics.sdk.data.tcf.api.TcfDeclarationsApi
import com.usercentrics.sdk.data.tcf.api.TcfVendorListApi
import com.usercentrics.sdk.data.tcf.facade.DefaultTcfRepositoryFacade
import com.usercentrics.sdk.data.tcf.facade.TcfRepositoryFacade
import com.usercentrics.sdk.data.tcf.loader.TcfDataLoader
import com.usercentrics.sdk.data.tcf.repository.TcfDeclarationsRepository
import com.usercentrics.sdk.data.tcf.repository.TcfVendorListRepository
import com.usercentrics.sdk.data.user.api.UserApi
import com.usercentrics.sdk.data.user.facade.DefaultUserFacade
import com.usercentrics.sdk.data.user.local.UserLocalSource
import com.usercentrics.sdk.data.user.repository.UserRepository
import com.usercentrics.sdk.domain.consent.ConsentsService
import com.usercentrics.sdk.domain.consent.DefaultConsentsService
import com.usercentrics.sdk.domain.decision.ConsentDecider
import com.usercentrics.sdk.domain.layer.ConsentLayer
import com.usercentrics.sdk.domain.layer.DefaultConsentLayer
import com.usercentrics.sdk.domain.layer.handler.LoggingConsentHandler
import com.usercentrics.sdk.domain.layer.handler.RestoredConsentHandler
import com.usercentrics.sdk.domain.layer.handler.StoredConsentHandler
import com.usercentrics.sdk.domain.local.LocalDataService
import com.usercentrics.sdk.domain.session.DefaultSessionTracker
import com.usercentrics.sdk.domain.session.SessionTracker
import com.usercentrics.sdk.domain.settings.DefaultSettingsService
import com.usercentrics.sdk.settings.SettingsMapper
import com.usercentrics.sdk.domain.storage.DefaultLocalStorage
import com.usercentrics.sdk.domain.storage.KeyValueStorage
import com.usercentrics.sdk.domain.storage.LocalStorage
import com.usercentrics.sdk.domain.storage.StorageHolder
import com.usercentrics.sdk.domain.storage.StorageProvider
import com.usercentrics.sdk.domain.storage.migration.FirstMigration
import com.usercentrics.sdk.domain.storage.migration.FourthMigration
import com.usercentrics.sdk.domain.storage.migration.SecondMigration
import com.usercentrics.sdk.domain.storage.migration.ThirdMigration
import com.usercentrics.sdk.domain.tcf.TcfService
import com.usercentrics.sdk.lifecycle.ApplicationLifecycleListener
import com.usercentrics.sdk.lifecycle.LifecycleHandler
import com.usercentrics.sdk.lifecycle.MainApplicationLifecycleListener
import com.usercentrics.sdk.log.DefaultLogger
import com.usercentrics.sdk.log.LogWriter
import com.usercentrics.sdk.log.Logger
import com.usercentrics.sdk.models.common.LoggerLevel
import com.usercentrics.sdk.models.common.NetworkMode
import com.usercentrics.sdk.network.http.client.DefaultHttpRequests
import com.usercentrics.sdk.network.http.client.HttpClient
import com.usercentrics.sdk.network.http.client.HttpRequests
import com.usercentrics.sdk.rules.RuleSetService
import com.usercentrics.sdk.services.api.ConsentsApi
import com.usercentrics.sdk.services.api.DefaultNetworkResolver
import com.usercentrics.sdk.services.api.DefaultRestApi
import com.usercentrics.sdk.services.api.NetworkResolver
import com.usercentrics.sdk.services.api.RestApi
import com.usercentrics.sdk.ui.DefaultUiCallbacks
import com.usercentrics.sdk.ui.UiCallbacks
import com.usercentrics.sdk.ui.color.ColorsRepository
import com.usercentrics.sdk.ui.color.ColorsStorage
import com.usercentrics.sdk.ui.useragent.DefaultUserAgentProvider
import com.usercentrics.sdk.ui.useragent.UserAgentProvider
import com.usercentrics.sdk.ui.useragent.UserAgentSdkInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * The constructor arguments are not kept as properties: controllerId and networkMode are copied
 * out, while options and context stay captured only inside the lazy initializers that need them.
 */
internal open class MainApplication(
    options: UsercentricsOptions,
    context: Context
) : ApplicationComponent {

    private val controllerId: String = options.controllerId
    private val platform: NetworkMode = options.networkMode
    /**
     * Unlike every other dependency this one is created eagerly. The same instance goes to all
     * five ETag-backed repositories: language, settings, services, TCF vendor list and TCF
     * declarations.
     */
    private val networkStrategy: NetworkStrategy = DefaultNetworkStrategy()

    /**
     * Resolving this also resolves the callbacks holder and the UI callbacks, and the UI callbacks
     * in turn open the cookie store.
     */
    private val uiSettings: Lazy<UserAgentProvider> = lazy {
        DefaultUserAgentProvider(
            context,
            UserAgentSdkInfo(getUiCallbacksHolder().value, SdkBuild.info()),
            getUiCallbacks()
        )
    }

    /**
     * Validated on first access rather than at construction. An invalid value logs through
     * getLogger, which builds the logger first; the logger does not depend on the timeout, so
     * there is no cycle.
     */
    private val timeoutMillis: Lazy<Long> = lazy {
        checkTimeoutMillis(options.timeoutMillis)
    }

    private val coreSdkCompat: Lazy<StorageProvider> = lazy { StorageProvider(context) }

    /**
     * Gets the validated timeout, so options.timeoutMillis = -1 yields a client built with 10000.
     */
    private val sdkConfig: Lazy<HttpClient> = lazy {
        HttpClientFactory.create(getTimeoutMillis())
    }

    private val networkResolver: Lazy<NetworkResolver> = lazy {
        DefaultNetworkResolver(platform)
    }

    /**
     * Combines the HTTP client, the user agent provider, the main dispatcher and the default
     * dispatcher. Every API object built in this class receives this one instance.
     */
    private val requestFactory: Lazy<HttpRequests> = lazy {
        DefaultHttpRequests(
            getSdkConfig().value,
            getUiSettings(),
            getJobScope(),
            getDispatcher()
        )
    }

    /**
     * The log level is fixed when the logger is first built, from options.loggerLevel.
     */
    private val logger: Lazy<Logger> = lazy {
        createTimeoutHolder(options.loggerLevel)
    }

    private val restClient: Lazy<RestApi> = lazy {
        // The user agent string is read once, when this lazy resolves, and is handed over as a
        // plain value.
        DefaultRestApi(getRequestFactory(), getNetworkResolver().value, getUiSettings().getUserAgentInfo().getUserAgent())
    }

    /**
     * Chain: the API feeds a repository that shares the ETag cache and network strategy, then a
     * service that also uses local storage, then a facade running on a Dispatcher over the default
     * dispatcher.
     */
    private val languageFacade: Lazy<LanguageFacade> = lazy {
        val api = LanguageApi(getRequestFactory(), getNetworkResolver().value)
        val repository = LanguageRepository(api, getJsonParser(), getLogger(), getEtagCache().value, getNetworkStrategy())
        LanguageFacade(LanguageService(repository, getStorage().value, getLogger()), Dispatcher(getDispatcher()))
    }

    /**
     * Two repositories, one for settings and one for services, each with its own API object. Both
     * share the parser, logger, ETag cache and network strategy.
     */
    private val settingsSync: Lazy<SettingsLoader> = lazy {
        DefaultSettingsLoader(
            SettingsApiRepository(
                SettingsApi(getRequestFactory(), getNetworkResolver().value),
                getJsonParser(),
                getLogger(),
                getEtagCache().value,
                getNetworkStrategy()
            ),
            ServicesRepository(
                ServicesApi(getLogger(), getNetworkResolver().value, getRequestFactory()),
                getJsonParser(),
                getLogger(),
                getEtagCache().value,
                getNetworkStrategy()
            )
        )
    }

    private val ruleSetFacade: Lazy<RuleSetFacade> = lazy {
        val api = RuleSetApi(getRequestFactory())
        val repository = RuleSetRepository(api, getJsonParser())
        // Reading getSettingsState().value builds the settings service, and through it the
        // settings facade, loader and location facade.
        DefaultRuleSetFacade(getDecisionLogger(), getSettingsRepository(), repository, getSettingsState().value)
    }

    /**
     * Location results are cached through KeyValueLocationCache on the shared cookie store.
     */
    private val locationStore: Lazy<LocationFacade> = lazy {
        DefaultLocationFacade(
            LocationRepository(ClientLocationApi(getLogger(), getRequestFactory(), getNetworkResolver().value, getJsonParser()), KeyValueLocationCache(getCookieStore().value), getJsonParser())
        )
    }

    private val settingsFacade: Lazy<SettingsFacade> = lazy {
        // The mapper receives the same colors storage that getColorStorage hands to everyone else.
        SettingsFacade(getSettingsSync(), getLocationStore(), SettingsMapper(getColorStorage(), getLogger()), getDecisionLogger())
    }

    private val consentService: Lazy<ConsentsService> = lazy {
        // Pending consents handled in initialize go through this service, its consents API and
        // local storage.
        DefaultConsentsService(getLogger(), ConsentsApi(getRequestFactory(), getNetworkResolver().value, getJsonParser()), getStorage().value)
    }

    /**
     * Resolving this pulls in most of the graph: decider, local storage, settings service, user
     * facade and TCF service. The three handlers are created here for this layer only. The stored
     * and restored handlers share the same local storage instance.
     */
    private val consentLayer: Lazy<ConsentLayer> = lazy {
        DefaultConsentLayer(
            getConsentDecider(),
            getStorage().value,
            getSettingsState().value,
            getLocationHolder(),
            getTcfLayer().value,
            StoredConsentHandler(getLogger(), getStorage().value),
            LoggingConsentHandler(getLogger()),
            RestoredConsentHandler(getLogger(), getStorage().value)
        )
    }

    private val serviceContext: Lazy<RuleSetService> = lazy {
        RuleSetService(getRuleSetFacade(), getLogger())
    }

    /**
     * Has no dependencies.
     */
    private val colorStorage: Lazy<ColorsRepository> = lazy {
        ColorsStorage()
    }

    private val lifecycleListener: Lazy<ApplicationLifecycleListener> = lazy {
        // Starting this listener in initialize forces the lifecycle handler and session tracker to
        // be built. That in turn builds local storage with its migrations and the rest client.
        MainApplicationLifecycleListener(getLifecycle())
    }

    private val lifecycle: Lazy<LifecycleHandler> = lazy {
        // The handler gets the controllerId copied from options at construction.
        LifecycleHandler(getSessionTracker().value, controllerId)
    }

    private val settingsStore: Lazy<KeyValueStorage> = lazy {
        // The default store from StorageProvider; it is used only as one half of the
        // StorageHolder.
        getCoreSdkCompat().getDefaultStorage()
    }

    private val cookieStore: Lazy<KeyValueStorage> = lazy {
        // A separately named store. It is shared by the location cache, the user local source, the
        // UI callbacks and the StorageHolder.
        getCoreSdkCompat().getStorage("usercentrics")
    }

    private val storage: Lazy<LocalStorage> = lazy {
        // One holder wraps both stores and is passed to the builder and to every migration. That
        // way the migrations act on exactly the stores the built LocalStorage reads.
        val holder = StorageHolder(getSettingsStore().value, getCookieStore().value)
        val builder = DefaultLocalStorage.Builder(holder, getLogger(), getJsonParser())
        // Migrations are registered in the order they are applied
        builder.addMigration(FirstMigration(holder, getJsonParser()))
        builder.addMigration(SecondMigration(holder))
        // The helper comes from SdkGlobals rather than from a getter here, so subclass overrides
        // do not change it.
        builder.addMigration(ThirdMigration(holder, getJsonParser(), SdkGlobals.migrationHelper()))
        builder.addMigration(FourthMigration(holder))
        // The result is the single LocalStorage that getStorage hands to all consumers, including
        // tearDown's clear.
        builder.build()
    }

    private val sessionTracker: Lazy<SessionTracker> = lazy {
        // Built on the shared local storage and rest client.
        DefaultSessionTracker(getStorage().value, getRestClient())
    }

    private val eventsSource: Lazy<LanguageProcessor> = lazy {
        // Pairs the language facade with the shared task executor.
        LanguageProcessor(getLanguageFacade(), getDecisionLogger())
    }

    private val locationHolder: Lazy<DefaultUserFacade> = lazy {
        // User data comes from the API, with a local source over the shared cookie store. The
        // consent layer and the TCF service both receive this same facade.
        DefaultUserFacade(
            UserRepository(
                UserApi(getLogger(), getRequestFactory(), getNetworkResolver().value, getJsonParser()),
                UserLocalSource(getCookieStore().value),
                getJsonParser()
            )
        )
    }

    private val settingsState: Lazy<DefaultSettingsService> = lazy {
        // Exposed as a Lazy, so consumers call value to build it on demand.
        DefaultSettingsService(getSettingsFacade())
    }

    private val consentDecider: Lazy<ConsentDecider> = lazy {
        // Takes the consents service, settings service, settings loader and local storage, all
        // shared with the TCF service.
        ConsentDecider(
            getConsentService().value,
            getSettingsState().value,
            getSettingsSync(),
            getStorage().value,
            getLogger()
        )
    }

    private val consentBuilder: Lazy<LocalDataService> = lazy {
        // Shares the same local storage and logger as the other services.
        LocalDataService(getStorage().value, getLogger())
    }

    private val tcfLayerRepository: Lazy<TcfRepositoryFacade> = lazy {
        // Vendor list and declarations repositories each get their own API. Both reuse the shared
        // parser, logger, ETag cache and network strategy.
        DefaultTcfRepositoryFacade(
            TcfVendorListRepository(
                TcfVendorListApi(getRequestFactory(), getNetworkResolver().value),
                getJsonParser(),
                getLogger(),
                getEtagCache().value,
                getNetworkStrategy()
            ),
            TcfDeclarationsRepository(
                TcfDeclarationsApi(getRequestFactory(), getNetworkResolver().value),
                getJsonParser(),
                getLogger(),
                getEtagCache().value,
                getNetworkStrategy()
            )
        )
    }

    private val tcfLayer: Lazy<TcfService> = lazy {
        // The TcfDataLoader is created here and fed by the TCF repository facade that
        // getSettingsRepository returns.
        TcfService(
            getLogger(),
            getSettingsState().value,
            getSettingsSync(),
            getStorage().value,
            getConsentService().value,
            getLocationHolder(),
            TcfDataLoader(getSettingsRepository(), getDecisionLogger()),
            getDecisionLogger()
        )
    }

    private val jsonParser: Lazy<JsonParser> = lazy {
        JsonParser()
    }

    private val jobScope: Lazy<MainCoroutineDispatcher> = lazy {
        // On Android this dispatches onto the main thread.
        Dispatchers.Main
    }

    private val dispatcher: Lazy<CoroutineDispatcher> = lazy {
        // The shared background pool from kotlinx.coroutines.
        Dispatchers.Default
    }

    private val decisionLogger: Lazy<TaskExecutor> = lazy {
        // Holds both dispatchers. tearDown uses it to clear file storage off the calling path.
        TaskExecutor(getJobScope(), getDispatcher())
    }

    private val fileStorage: Lazy<FileStorage> = lazy {
        // Backs the ETag cache and is wiped by a final tearDown.
        FileStorageFactory().createFileStorage(context)
    }

    private val consentEventHandler: Lazy<ConsentEventHandler> = lazy {
        // Like the rest client, this reads the user agent string once, when the lazy resolves.
        val api = EventsApi(getNetworkResolver().value, getRequestFactory(), getUiSettings().getUserAgentInfo().getUserAgent())
        DefaultConsentEventHandler(api, getSettingsSync(), getDecisionLogger(), getLogger())
    }

    private val uiCallbacksHolder: Lazy<CallbacksHolder> = lazy {
        DefaultCallbacksHolder()
    }

    private val uiCallbacks: Lazy<UiCallbacks> = lazy {
        DefaultUiCallbacks(getUiCallbacksHolder().value, getCookieStore().value)
    }

    private val etagCache: Lazy<EtagCache> = lazy {
        EtagCache(getFileStorage().value)
            .also {
                // The identifier is set before the cache is returned. Repositories therefore never
                // see a cache without the controllerId.
                it.setIdentifier(controllerId)
            }
    }

    private fun createTimeoutHolder(level: LoggerLevel): Logger {
        // Each call creates a new LogWriter. Only the logger lazy calls this, so in practice one
        // exists.
        return DefaultLogger(level, LogWriter())
    }

    private fun getCoreSdkCompat(): StorageProvider {
        return coreSdkCompat.value
    }

    /**
     * Returns the TCF repository facade, used by the rule set facade and the TcfDataLoader.
     */
    private fun getSettingsRepository(): TcfRepositoryFacade {
        return tcfLayerRepository.value
    }

    private fun getTimeoutMillis(): Long {
        return timeoutMillis.value
    }

    // Non-positive timeouts fall back to the default of 10000 ms
    private fun checkTimeoutMillis(millis: Long): Long {
        // The parameter is copied so it can be replaced by the fallback.
        var value = millis
        // Examples: 0 or -250 log the warning and return 10000; 1 and 3000 pass through unchanged.
        if (value <= 0L) {
            getLogger()
                .warning("""
                    Invalid timeoutMillis=$value, using the default one 
                    10000 milliseconds. Only positive timeout 
                    values are allowed (>0).
                    """.trimIndent())
            value = 10000L
        }
        return value
    }

    open fun getRestClient(): RestApi {
        return restClient.value
    }

    /**
     * Returned as a Lazy so initialize decides when the tracker is built.
     */
    open fun getSessionTracker(): Lazy<SessionTracker> {
        return sessionTracker
    }

    open fun getLifecycle(): LifecycleHandler {
        return lifecycle.value
    }

    open fun getUiCallbacksHolder(): Lazy<CallbacksHolder> {
        return uiCallbacksHolder
    }

    open fun getColorStorage(): ColorsRepository {
        return colorStorage.value
    }

    open fun getConsentService(): Lazy<ConsentsService> {
        return consentService
    }

    open fun getRuleSetFacade(): RuleSetFacade {
        return ruleSetFacade.value
    }

    open fun getCookieStore(): Lazy<KeyValueStorage> {
        return cookieStore
    }

    /**
     * Overriding this changes the dispatcher used by the request factory, the language Dispatcher
     * and the task executor.
     */
    open fun getDispatcher(): CoroutineDispatcher {
        return dispatcher.value
    }

    open fun getSettingsStore(): Lazy<KeyValueStorage> {
        return settingsStore
    }

    open fun getFileStorage(): Lazy<FileStorage> {
        return fileStorage
    }

    open fun getSdkConfig(): Lazy<HttpClient> {
        return sdkConfig
    }

    open fun getRequestFactory(): HttpRequests {
        return requestFactory.value
    }

    open fun getLanguageFacade(): LanguageFacade {
        return languageFacade.value
    }

    open fun getLifecycleListener(): Lazy<ApplicationLifecycleListener> {
        return lifecycleListener
    }

    /**
     * Returns Dispatchers.Main widened to CoroutineDispatcher.
     */
    open fun getJobScope(): CoroutineDispatcher {
        return jobScope.value
    }

    open fun getNetworkResolver(): Lazy<NetworkResolver> {
        return networkResolver
    }

    open fun getSettingsFacade(): SettingsFacade {
        return settingsFacade.value
    }

    open fun getUiSettings(): UserAgentProvider {
        return uiSettings.value
    }

    override fun getConsentLayer(): ConsentLayer {
        return consentLayer.value
    }

    override fun getUiCallbacks(): UiCallbacks {
        return uiCallbacks.value
    }

    override fun tearDown(isFinal: Boolean) {
        // Calling value builds the listener, and with it the lifecycle and storage chain, if
        // initialize never ran.
        getLifecycleListener().value.stop()
        if (isFinal) {
            // File clearing is only scheduled, so this method can return before it finishes. Local
            // storage below is cleared synchronously, so the two clears can complete in either
            // order.
            getDecisionLogger().execute {
                getFileStorage().value.clear()
            }
            getStorage().value.clear()
        }
    }

    override fun getConsentEventHandler(): Lazy<ConsentEventHandler> {
        return consentEventHandler
    }

    override fun initialize() {
        // Order matters only as far as each step resolves its own chain. The listener starts
        // first, then session tracking, then processing of pending consents through the consents
        // service.
        getLifecycleListener().value.start()
        getSessionTracker().value.track()
        getConsentService().value.processPending()
    }

    override fun getConsentDecider(): ConsentDecider {
        return consentDecider.value
    }

    override fun getLogger(): Logger {
        // checkTimeoutMillis also calls this, so a subclass override would receive the timeout
        // warning.
        return logger.value
    }

    override fun getSettingsState(): Lazy<DefaultSettingsService> {
        return settingsState
    }

    override fun getSettingsSync(): SettingsLoader {
        return settingsSync.value
    }

    override fun getLocationHolder(): DefaultUserFacade {
        return locationHolder.value
    }

    override fun getEtagCache(): Lazy<EtagCache> {
        return etagCache
    }

    override fun getStorage(): Lazy<LocalStorage> {
        return storage
    }

    override fun getConsentBuilder(): LocalDataService {
        return consentBuilder.value
    }

    override fun getServiceContext(): RuleSetService {
        return serviceContext.value
    }

    override fun getLocationStore(): LocationFacade {
        return locationStore.value
    }

    override fun getEventsSource(): LanguageProcessor {
        return eventsSource.value
    }

    override fun getDecisionLogger(): TaskExecutor {
        return decisionLogger.value
    }

    override fun getTcfLayer(): Lazy<TcfService> {
        return tcfLayer
    }

    override fun getJsonParser(): JsonParser {
        return jsonParser.value
    }

    override fun getNetworkStrategy(): NetworkStrategy {
        // Returns the eagerly created instance, never a new one.
        return networkStrategy
    }
}
