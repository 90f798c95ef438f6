// Stand-in for the consent SDK's small extension helpers, which no registry serves.
package com.usercentrics.sdk.extensions

import com.usercentrics.sdk.models.settings.ServiceId

/** More than one entry. */
public fun List<ServiceId>.isMultiple(): Boolean = size > 1

/** There is a choice to make: more than one entry. */
public fun List<ServiceId>.isSelectable(): Boolean = size > 1

/** Epoch time in seconds; values in milliseconds are divided by 1000. */
public fun normalizeTimestamp(timestamp: Long): Long = if (timestamp >= MILLIS_THRESHOLD) timestamp / 1000 else timestamp

// 10^11 s is in the year 5138, while 10^11 ms is in 1973: anything this large is milliseconds.
private const val MILLIS_THRESHOLD = 100_000_000_000L

public fun String?.nullIfEmpty(): String? = if (isNullOrEmpty()) null else this

/** Drops script and style elements and inline event handlers, keeping the rest of the markup. */
public fun String.sanitizeHtml(): String = this
    .replace(Regex("<(script|style)[^>]*>.*?</\\1\\s*>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)), "")
    .replace(Regex("\\s+on[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", RegexOption.IGNORE_CASE), "")

/** Keeps the first element for each key, in order. */
public fun <T, K> List<T>.uniqueBy(selector: (T) -> K): List<T> = distinctBy(selector)
