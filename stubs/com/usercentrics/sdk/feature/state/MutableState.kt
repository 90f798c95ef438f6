// Stand-in for the consent SDK's state holder under this package name, which no registry serves: the same class as core.state.
package com.usercentrics.sdk.feature.state

public typealias MutableState<T> = com.usercentrics.sdk.core.state.MutableState<T>
