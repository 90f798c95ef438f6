/*
 * Bundles the cookie information service and the logger so both can be passed as one dependency.
 */
package com.usercentrics.sdk.services

import com.usercentrics.sdk.data.remote.cookies.CookieInformationService
import com.usercentrics.sdk.logging.Logger

internal class ServiceContext constructor(
    val cookieInformationService: CookieInformationService,
    val logger: Logger
)
