package com.usercentrics.sdk.events.model

/**
 * The consent event that occurs during a user session.
 */
enum class ConsentAction(val value: Int) {
    /**
     * A Cmp is shown to the user.
     */
    CMP_SHOWN(1),

    /**
     * All consents are accepted.
     */
    ACCEPT_ALL(2),

    /**
     * All consents are denied.
     */
    DENY_ALL(3),

    /**
     * A custom decision. Not everything is accepted.
     * Not everything is denied.
     */
    CUSTOM_CHOICE(4)
}
