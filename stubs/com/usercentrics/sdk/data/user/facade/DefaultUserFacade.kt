// Stand-in for the consent SDK's user facade, which no registry serves.
package com.usercentrics.sdk.data.user.facade

import com.usercentrics.sdk.data.user.repository.UserRepository

internal class DefaultUserFacade(private val repository: UserRepository)
