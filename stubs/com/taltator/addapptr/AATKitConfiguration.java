// Stand-in for the ad SDK's start-up configuration, which no registry serves. It keeps what the
// app sets, for the stand-in AATKit to read.
package com.taltator.addapptr;

import android.app.Application;

public class AATKitConfiguration {
    final Application application;
    boolean useDebugShake;
    SimpleConsent consent;
    AATKit.Delegate delegate;

    public AATKitConfiguration(Application application) {
        this.application = application;
    }

    public void setUseDebugShake(boolean useDebugShake) {
        this.useDebugShake = useDebugShake;
    }

    public void setConsent(SimpleConsent consent) {
        this.consent = consent;
    }

    public void setDelegate(AATKit.Delegate delegate) {
        this.delegate = delegate;
    }
}
