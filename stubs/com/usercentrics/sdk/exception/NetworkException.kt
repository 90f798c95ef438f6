// Stand-in for the consent SDK's NetworkException under this package name, which no registry serves: the same class as errors.
package com.usercentrics.sdk.exception

public typealias NetworkException = com.usercentrics.sdk.errors.NetworkException
