/*
 * Sorts ServiceSettings by serviceId using compareValues, which puts a null id, if one is allowed,
 * before any other.
 */
package com.usercentrics.sdk.settings.service

import com.usercentrics.sdk.v2.settings.data.ServiceSettings

/**
 * Compare serviceIds
 */
internal class ServiceIdComparator : Comparator<ServiceSettings> {
    override fun compare(a: ServiceSettings, b: ServiceSettings): Int =
        compareValues(a.serviceId, b.serviceId)
}
