// Stand-in for the consent SDK's rule-set repository, which no registry serves.
package com.usercentrics.sdk.data.ruleset.repository

import com.usercentrics.sdk.core.json.JsonParser
import com.usercentrics.sdk.data.ruleset.api.RuleSetApi

internal class RuleSetRepository(private val api: RuleSetApi, private val jsonParser: JsonParser)
