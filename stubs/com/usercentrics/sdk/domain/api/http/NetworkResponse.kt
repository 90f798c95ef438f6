// Stand-in for the consent SDK's NetworkResponse under this package name, which no registry serves: the same class as network.http.client.
package com.usercentrics.sdk.domain.api.http

public typealias NetworkResponse = com.usercentrics.sdk.network.http.client.NetworkResponse
