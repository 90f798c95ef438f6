// Stand-in for the consent SDK's JSON helper, which no registry serves: kotlinx.serialization underneath.
package com.usercentrics.sdk.core.json

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

/** Lenient reader: unknown keys are skipped, so server payloads may carry more than the models. */
public fun defaultJson(): Json = DEFAULT_JSON

private val DEFAULT_JSON = Json {
    ignoreUnknownKeys = true
    isLenient = true
    coerceInputValues = true
    encodeDefaults = true
}

public class JsonParser(private val json: Json = defaultJson()) {
    public fun <T> encode(serializer: SerializationStrategy<T>, value: T): String = json.encodeToString(serializer, value)

    public fun <T> decode(deserializer: DeserializationStrategy<T>, string: String): T = json.decodeFromString(deserializer, string)
}
