// Stand-in for the consent SDK's JSON helper under this package name, which no registry serves: the same parser as core.json.
package com.usercentrics.sdk.common.json

public typealias JsonParser = com.usercentrics.sdk.core.json.JsonParser

public fun defaultJson(): JsonParser = JsonParser()
