package com.pelrivo.android.library.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import java.util.HashSet;

/**
 * The PermissionHelper is for handling "dangerous" permissions for post Android23 version
 *
 */
public class PermissionHelper {

    private static final PermissionHelper instance;

    static {
        instance = new PermissionHelper();
    }

    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        // Synchronizing only around a return of an eagerly created instance adds no protection.
        synchronized (instance) {
            return instance;
        }
    }

    /**
     * check if permission is already granted
     *
     * @param activity Activity
     * @param permission String permission(s)
     * @return boolean
     */
    @SuppressLint("NewApi")
    private boolean permissionGranted(Activity activity, String permission) {
        // a.a is used as the permission check and compared against PERMISSION_GRANTED.
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission);
    }

    /**
     * this asks for the given permissions
     *
     * @param fragment the fragment
     * @param requestCode the request code associated with the request
     * @param permissions one or more permission(s)
     * @return boolean
     */
    @SuppressLint("NewApi")
    private boolean requestPermission(Fragment fragment, int requestCode, String... permissions) {
        HashSet<String> set = new HashSet<>();
        for (String s : permissions) {
            if (!permissionGranted(fragment.getActivity(), s)) {
                // Redundant with HashSet semantics, but duplicates in the input are collapsed
                // either way.
                if (!set.contains(s)) {
                    set.add(s);
                }
            }
        }
        if (set.size() > 0) {
            // False means a request is in flight; the result arrives later in the fragment's
            // onRequestPermissionsResult with this requestCode.
            fragment.requestPermissions(set.toArray(new String[set.size()]), requestCode);
            return false;
        }
        return true;
    }

    public boolean askAndRequestPermission(Fragment fragment, int requestCode, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           return requestPermission(fragment, requestCode, permissions);
        }
        // Before Android M, permissions are granted at install time, so this always reports
        // granted.
        return true;
    }
}
