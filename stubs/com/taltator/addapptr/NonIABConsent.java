// Stand-in for the ad SDK's non-IAB consent states, which no registry serves.
package com.taltator.addapptr;

public enum NonIABConsent {
    OBTAINED,
    WITHHELD,
    UNKNOWN
}
