// Stand-in for the consent SDK's settings service wiring, which no registry serves.
package com.usercentrics.sdk.domain.settings

import com.usercentrics.sdk.data.settings.facade.SettingsFacade

internal class DefaultSettingsService(private val settingsFacade: SettingsFacade)
