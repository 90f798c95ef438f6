// Stand-in for the consent SDK's rule-set facade, which no registry serves.
package com.usercentrics.sdk.data.ruleset.facade

import com.usercentrics.sdk.data.async.executor.TaskExecutor
import com.usercentrics.sdk.data.ruleset.repository.RuleSetRepository
import com.usercentrics.sdk.data.tcf.facade.TcfRepositoryFacade
import com.usercentrics.sdk.domain.settings.DefaultSettingsService

internal interface RuleSetFacade

internal class DefaultRuleSetFacade(
    private val executor: TaskExecutor,
    private val tcfRepositoryFacade: TcfRepositoryFacade,
    private val ruleSetRepository: RuleSetRepository,
    private val settingsService: DefaultSettingsService
) : RuleSetFacade
