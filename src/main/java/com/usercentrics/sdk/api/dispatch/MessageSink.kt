package com.usercentrics.sdk.api.dispatch

import com.usercentrics.sdk.core.state.MutableState

/**
 * Message dispatch interface
 */
interface MessageSink {

    /**
     * @param message: message to be sent
     */
    fun send(type: String, key: String, message: String)

    /**
     * @return MutableState holding the channel's messages
     */
    fun getChannel(): MutableState<String>
}
