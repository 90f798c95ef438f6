// Stand-in for the ad SDK's helper for the Bluestack (com.mngads) network, which no registry
// serves: it keeps the publisher id it is initialised with and builds an empty ad preference.
package com.taltator.addapptr.ad.networkhelpers;

import android.content.Context;

import com.mngads.util.MNGPreference;
import com.taltator.addapptr.module.TargetingInformation;

public final class BluestackHelper {
    private static volatile String publisherId;

    private BluestackHelper() {
    }

    public static void initialize(Context context, String publisherId) {
        BluestackHelper.publisherId = publisherId;
    }

    /** The stand-in preference carries no targeting. */
    public static MNGPreference createMngPreference(Context context, TargetingInformation targetingInformation) {
        return new MNGPreference();
    }
}
