/*
 * TCF failure kinds, each with a fixed user-facing message.
 */
package com.usercentrics.sdk.tcf

internal enum class TcfError(val message: String) {
    INIT_TCF_ERROR("Usercentrics: Unable to init TCF"),
    RESET_GVL_FAILURE("Usercentrics: Unable to reset Global Vendor List"),
}
