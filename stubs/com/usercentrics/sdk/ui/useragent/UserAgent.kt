// Stand-in for the consent SDK's user agent provider, which no registry serves.
package com.usercentrics.sdk.ui.useragent

import android.content.Context
import android.os.Build
import com.usercentrics.sdk.core.CallbacksHolder
import com.usercentrics.sdk.ui.UiCallbacks

/** The SDK version and the callbacks holder the user agent is built for. */
public class UserAgentSdkInfo(public val callbacksHolder: CallbacksHolder, public val sdkVersion: String)

public class UserAgentInfo(
    private val platform: String,
    private val osVersion: String,
    private val sdkVersion: String,
    private val appId: String
) {
    /** e.g. "ConsentSdk/2.0.0 (Android 14; com.example.app)" */
    public fun getUserAgent(): String = "ConsentSdk/$sdkVersion ($platform $osVersion; $appId)"
}

public interface UserAgentProvider {
    public fun getUserAgentInfo(): UserAgentInfo
}

public class DefaultUserAgentProvider(
    private val context: Context,
    private val sdkInfo: UserAgentSdkInfo,
    private val uiCallbacks: UiCallbacks
) : UserAgentProvider {
    override fun getUserAgentInfo(): UserAgentInfo =
        UserAgentInfo("Android", Build.VERSION.RELEASE ?: "", sdkInfo.sdkVersion, context.packageName)
}
