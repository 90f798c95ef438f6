// Stand-in for the consent SDK's device storage view the layer deciders read, which no registry serves.
package com.usercentrics.sdk.services.storage

/** Stored decision times in epoch milliseconds; null when none is stored. */
public interface DeviceStorage {
    public fun getCcpaTimestamp(): Long?
    public fun getGdprConsentTimestamp(): Long?
}
