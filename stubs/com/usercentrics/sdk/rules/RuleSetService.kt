// Stand-in for the consent SDK's rule-set service, which no registry serves.
package com.usercentrics.sdk.rules

import com.usercentrics.sdk.data.ruleset.facade.RuleSetFacade
import com.usercentrics.sdk.log.Logger

internal class RuleSetService(private val ruleSetFacade: RuleSetFacade, private val logger: Logger)
