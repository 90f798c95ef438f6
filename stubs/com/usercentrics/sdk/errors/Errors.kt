// Stand-in for the consent SDK's error types, which no registry serves.
package com.usercentrics.sdk.errors

public open class NetworkException(message: String, cause: Throwable? = null) : Exception(message, cause)

public class EtagNotFoundException(key: String) : Exception("No cached ETag entry for $key")
