// Stand-in for the consent SDK's language processor, which no registry serves.
package com.usercentrics.sdk.data.language.processor

import com.usercentrics.sdk.data.async.executor.TaskExecutor
import com.usercentrics.sdk.v2.language.facade.LanguageFacade

internal class LanguageProcessor(private val languageFacade: LanguageFacade, private val executor: TaskExecutor)
