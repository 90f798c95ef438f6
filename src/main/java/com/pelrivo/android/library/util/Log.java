/*
 * Forwards each call to the same-named android.util.Log method with the same arguments, but only
 * while the shared static flag is true. It offers the five levels d, e, i, v and w, each with and
 * without a Throwable.
 */
package com.pelrivo.android.library.util;

/***
 * just a Wrapper for the Android Log class. Logs only while logOnOff is set.
 *
 */
public class Log {
    /**
     * This flag is static and starts false, so every method here drops its message until some code
     * sets it to true; the setting then applies to all callers at once.
     */
    public static boolean logOnOff;

    public static void d(String tag, String msg) {
        if (logOnOff) android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (logOnOff) android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (logOnOff) android.util.Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (logOnOff) android.util.Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (logOnOff) android.util.Log.w(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (logOnOff) android.util.Log.d(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (logOnOff) android.util.Log.e(tag, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (logOnOff) android.util.Log.i(tag, msg, tr);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (logOnOff) android.util.Log.v(tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (logOnOff) android.util.Log.w(tag, msg, tr);
    }
}
