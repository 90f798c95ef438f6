package com.pelrivo.android.saw.library.podcast;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrivo.android.library.util.SettingsHelper;

import java.util.ArrayList;

/**
 * Small wrapper around the app's settings, the store SettingsHelper uses (so a key such as the DAB
 * setting is one preference for both). Lists of ints or booleans are stored
 * as one comma separated string (e.g. "3,17,42"); an absent key reads as an empty list.
 */
public class ZPreferences {

    private static final String LIST_DELIMITER = ",";

    private final SharedPreferences preferences;

    public ZPreferences(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(SettingsHelper.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ZPreferences with(Context context) {
        return new ZPreferences(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * @throws NumberFormatException if the stored list holds something other than ints
     */
    public ArrayList<Integer> getListInt(String key) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (String item : getList(key)) {
            list.add(Integer.parseInt(item));
        }
        return list;
    }

    public ArrayList<Boolean> getListBoolean(String key) {
        ArrayList<Boolean> list = new ArrayList<Boolean>();
        for (String item : getList(key)) {
            list.add(Boolean.parseBoolean(item));
        }
        return list;
    }

    public void putListInt(String key, ArrayList<Integer> list) {
        putList(key, list);
    }

    public void putListBoolean(String key, ArrayList<Boolean> list) {
        putList(key, list);
    }

    private String[] getList(String key) {
        String value = preferences.getString(key, "");
        return value.isEmpty() ? new String[0] : value.split(LIST_DELIMITER);
    }

    private void putList(String key, ArrayList<?> list) {
        StringBuilder value = new StringBuilder();
        for (Object item : list) {
            if (value.length() > 0) {
                value.append(LIST_DELIMITER);
            }
            value.append(item);
        }
        putString(key, value.toString());
    }
}
