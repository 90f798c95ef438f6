// Stand-in for the consent SDK's consents service, which no registry serves.
package com.usercentrics.sdk.domain.consent

import com.usercentrics.sdk.domain.storage.LocalStorage
import com.usercentrics.sdk.log.Logger
import com.usercentrics.sdk.models.api.GraphQLQueryMutation
import com.usercentrics.sdk.services.api.ConsentsApi
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlin.concurrent.thread

internal interface ConsentsService {
    /** Sends the consents saved while they could not be delivered. */
    fun processPending()

    /** Sends one consents mutation in the background; when it can't be delivered it is kept for processPending. */
    fun saveConsents(query: GraphQLQueryMutation)
}

/**
 * Pending consents are stored as a JSON array of GraphQL mutations under PENDING_CONSENTS_KEY. processPending sends
 * them on a background thread and stores back the ones that failed.
 */
internal class DefaultConsentsService(
    private val logger: Logger,
    private val consentsApi: ConsentsApi,
    private val storage: LocalStorage
) : ConsentsService {

    override fun processPending() {
        val stored = storage.getString(PENDING_CONSENTS_KEY) ?: return
        val pending = runCatching { Json.decodeFromString(serializer, stored) }.getOrElse {
            logger.warning("Dropping unreadable pending consents")
            storage.remove(PENDING_CONSENTS_KEY)
            return
        }
        if (pending.isEmpty()) return
        thread(name = "usercentrics-pending-consents") {
            val failed = pending.filter { query ->
                runCatching { consentsApi.saveConsents(query) }
                    .onFailure { logger.error("Failed to send a pending consent", it) }
                    .isFailure
            }
            if (failed.isEmpty()) storage.remove(PENDING_CONSENTS_KEY)
            else storage.put(PENDING_CONSENTS_KEY, Json.encodeToString(serializer, failed))
        }
    }

    override fun saveConsents(query: GraphQLQueryMutation) {
        thread(name = "usercentrics-save-consents") {
            runCatching { consentsApi.saveConsents(query) }.onFailure {
                logger.error("Failed to send the consents, kept for later", it)
                synchronized(this) {
                    val stored = storage.getString(PENDING_CONSENTS_KEY)
                    val pending = stored?.let { json -> runCatching { Json.decodeFromString(serializer, json) }.getOrNull() } ?: emptyList()
                    storage.put(PENDING_CONSENTS_KEY, Json.encodeToString(serializer, pending + query))
                }
            }
        }
    }

    companion object {
        const val PENDING_CONSENTS_KEY = "pending_consents"
        private val serializer = ListSerializer(GraphQLQueryMutation.serializer())
    }
}
