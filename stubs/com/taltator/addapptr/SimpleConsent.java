// Stand-in for the ad SDK's simple (non-IAB) consent, which no registry serves: it keeps the
// consent state it is made with.
package com.taltator.addapptr;

public class SimpleConsent {
    final NonIABConsent consent;

    public SimpleConsent(NonIABConsent consent) {
        this.consent = consent;
    }
}
