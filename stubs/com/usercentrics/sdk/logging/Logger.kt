// Stand-in for the consent SDK's logger names in this package, which no registry serves: the same logger as com.usercentrics.sdk.log.
package com.usercentrics.sdk.logging

public typealias Logger = com.usercentrics.sdk.log.Logger
