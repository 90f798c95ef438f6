package com.pelrivo.android.library.play_services;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pelrivo.android.library.util.Log;

public class PlayServicesHelper {

    private final static String TAG = "PlayServicesHelper";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;



    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't and an activity is given, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices(Context context, Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        // Only recoverable errors can offer the resolution dialog; anything else means Play
        // Services cannot be made available here.
        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            Log.i(TAG, "got user recoverable error. show standard error message: " + (activity != null));
            // Without an activity there is nothing to host the dialog, so the caller only gets
            // false.
            if (null != activity) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
        } else {
            Log.i(TAG, "This device is not supported.");
        }
        return false;
    }

}
