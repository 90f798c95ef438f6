// Stand-in for the consent SDK's user repository, which no registry serves.
package com.usercentrics.sdk.data.user.repository

import com.usercentrics.sdk.core.json.JsonParser
import com.usercentrics.sdk.data.user.api.UserApi
import com.usercentrics.sdk.data.user.local.UserLocalSource

internal class UserRepository(
    private val api: UserApi,
    private val localSource: UserLocalSource,
    private val jsonParser: JsonParser
)
