/*
 * Reads and writes values in one private SharedPreferences file named by PREFS_NAME, through
 * static methods that each take a Context. Besides typed getters and setters, it keeps a set of
 * strings under one key as a single text in which every item is wrapped in "#" marks, such as
 * "#a#b#". add, contains(key, value) and remove read that text, edit it, and write it back through
 * the String setter. Each setter returns the value stored before the write, read with the matching
 * getter's default.
 */
package com.pelrivo.android.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.lang3.StringUtils;

/**
 * settings helper class
 */
public class SettingsHelper {
    private static final String TAG = SettingsHelper.class.getSimpleName();
    public static final String PREFS_NAME = "PrefsFile";

    /**
     * Appends newValue unless "#newValue#" is already present, and returns true only when it
     * writes. Example: an empty text becomes "#" and then "#x#"; adding "y" next gives "#x#y#".
     */
    public static boolean add(Context context, String key, String newValue) {
        String currentValue = getSharedPreferences(context).getString(key, "");
        // The marks on both sides keep a partial match from counting: "ab" is not found in
        // "#xab#".
        if (!currentValue.contains("#" + newValue + "#")) {
            String value = currentValue;
            // An empty text first gets the leading mark, so the first item is wrapped on both
            // sides like the rest.
            if (StringUtils.isEmpty(value)) {
                value += "#";
            }
            value += newValue + "#";
            set(context, key, value);
            return true;
        }
        return false;
    }

    public static boolean contains(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    public static boolean contains(Context context, String key, String value) {
        // A missing key reads as "", so the answer is false rather than an error.
        return getSharedPreferences(context).getString(key, "").contains("#" + value + "#");
    }

    public static boolean getBoolean(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key, Boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app; every method in the class opens
        // the same file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInteger(Context context, String key, Integer defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    public static int getInteger(Context context, String key) {
        // A missing key gives -1, which the int setter then returns as the old value.
        return getSharedPreferences(context).getInt(key, -1);
    }

    public static long getLong(Context context, String key) {
        return getSharedPreferences(context).getLong(key, -1);
    }

    public static long getLong(Context context, String key, Long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    public static String getString(Context context, String key) {
        // A missing key gives null, which the String setter then returns as the old value.
        return getSharedPreferences(context).getString(key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * Returns true only if "#oldValue#" was found. The stored text then has "#oldValue#" replaced
     * with "#".
     */
    public static boolean remove(Context context, String key, String oldValue) {
        String currentValue = getSharedPreferences(context).getString(key, "");
        // Replacing with a single "#" keeps the neighbours wrapped: "#a#b#" minus "a" gives "#b#".
        // Removing the only item leaves "#", and add then extends that to "#b#" without doubling
        // the mark.
        if (currentValue.contains("#" + oldValue + "#")) {
            set(context, key, currentValue.replace("#" + oldValue + "#", "#"));
            return true;
        }
        return false;
    }

    public static boolean set(Context context, String key, boolean value) {
        Log.d(TAG, "enter set(" + key + ", " + value + ")");
        // The old value is read before the write, with false standing in for a missing key.
        boolean currentValue = getBoolean(context, key);
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read straight after sees the new value.
        editor.apply();
        Log.d(TAG, "exit set" + "(" + currentValue + ")");
        return currentValue;
    }

    public static int set(Context context, String key, int value) {
        Log.d(TAG, "enter set(" + key + ", " + value + ")");
        int currentValue = getInteger(context, key);
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
        Log.d(TAG, "exit set" + "(" + currentValue + ")");
        return currentValue;
    }

    public static long set(Context context, String key, long value) {
        Log.d(TAG, "enter set(" + key + ", " + value + ")");
        long currentValue = getLong(context, key);
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.apply();
        Log.d(TAG, "exit set" + "(" + currentValue + ")");
        return currentValue;
    }

    public static String set(Context context, String key, String value) {
        Log.d(TAG, "enter set(" + key + ", " + value + ")");
        String currentValue = getString(context, key);
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
        Log.d(TAG, "exit set" + "(" + currentValue + ")");
        return currentValue;
    }
}
