/*
 * Keeps an app version string in a static field, which stays empty until setAppVersion is called.
 * It also checks whether any activity on the device can handle a given intent.
 */
package com.pelrivo.android.library.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * utility class
 */
public class Util {
    private static final String TAG = Util.class.getSimpleName();

    private static String appVersion = "";

    public static String getAppVersion() {
        return appVersion;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category, the
        // ones an implicit startActivity can reach.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Log.d(TAG, "intent " + intent + " available: " + list.size());
        return list.size() > 0;
    }

    public static void setAppVersion(String appVersion) {
        Util.appVersion = appVersion;
    }
}
