// Stand-in for the ad SDK's runtime configuration (applied with AATKit.reconfigure), which no
// registry serves. It keeps the consent the app sets.
package com.taltator.addapptr;

public class AATKitRuntimeConfiguration {
    SimpleConsent consent;

    public void setConsent(SimpleConsent consent) {
        this.consent = consent;
    }
}
