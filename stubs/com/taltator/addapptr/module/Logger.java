// Stand-in for the ad SDK's logger, which no registry serves: it writes to android.util.Log under
// the caller's simple class name.
package com.taltator.addapptr.module;

import android.util.Log;

public final class Logger {
    private static final String TAG = "AATKit";

    private Logger() {
    }

    public static boolean isLoggable(int level) {
        return Log.isLoggable(TAG, level);
    }

    /** source is the calling object or its class. */
    public static void e(Object source, String message) {
        Log.e(tag(source), message);
    }

    public static void w(Object source, String message) {
        Log.w(tag(source), message);
    }

    private static String tag(Object source) {
        if (source == null) {
            return TAG;
        }
        Class<?> type = source instanceof Class ? (Class<?>) source : source.getClass();
        return type.getSimpleName();
    }
}
