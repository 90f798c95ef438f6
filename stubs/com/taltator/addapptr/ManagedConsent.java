// Stand-in for the ad SDK's managed (CMP) consent, which no registry serves. The app only
// implements its delegate; the stand-in never makes a ManagedConsent, so the delegate is never
// called.
package com.taltator.addapptr;

public final class ManagedConsent {

    public interface ManagedConsentDelegate {
        void managedConsentNeedsUserInterface(ManagedConsent managedConsent);

        void managedConsentCMPFinished(ManagedConsentState state);

        void managedConsentCMPFailedToShow(ManagedConsent managedConsent, String error);

        void managedConsentCMPFailedToLoad(ManagedConsent managedConsent, String error);
    }

    /** The app names no state, so none is listed. */
    public enum ManagedConsentState {
    }

    private ManagedConsent() {
    }
}
