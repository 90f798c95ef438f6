// Stand-in for the consent SDK's Timestamp under this package name, which no registry serves: the same class as core.time.
package com.usercentrics.sdk.common.time

public typealias Timestamp = com.usercentrics.sdk.core.time.Timestamp
