// Stand-in for the consent SDK's local user data, which no registry serves.
package com.usercentrics.sdk.data.user.local

import com.usercentrics.sdk.domain.storage.KeyValueStorage

internal class UserLocalSource(private val storage: KeyValueStorage)
