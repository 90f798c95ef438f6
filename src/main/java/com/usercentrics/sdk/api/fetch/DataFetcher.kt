package com.usercentrics.sdk.api.fetch

/**
 * Data Fetcher Interface
 * allows reading stored values
 */
interface DataFetcher {
    /**
     * @param type type of the values to fetch
     * @param keys keys to be fetched
     * @return value of the keys
     */
    fun fetchValues(type: String, keys: String): List<String>
}
