// Stand-in for the consent SDK's cookie information service type, which no registry serves.
package com.usercentrics.sdk.data.remote.cookies

internal interface CookieInformationService
