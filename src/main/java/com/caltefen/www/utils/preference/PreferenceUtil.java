/*
 * Thin static wrapper over one private SharedPreferences file. Every read and write reopens the
 * file by name, and writes use apply, which updates the in-memory values at once and saves to disk
 * in the background.
 */
package com.caltefen.www.utils.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings. A missing String reads "", and setting a String to null
 * removes it.
 */
public class PreferenceUtil {

    private static final String NAME = "config";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key) {
        return getStringValue(context, key, "");
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static void setStringValue(Context context, String key, String value) {
        if (value == null) {
            preferences(context).edit().remove(key).apply();
        } else {
            preferences(context).edit().putString(key, value).apply();
        }
    }

    public static int getIntValue(Context context, String key) {
        // A stored 0 and a missing key both read as 0.
        return getIntValue(context, key, 0);
    }

    public static int getIntValue(Context context, String key, int defValue) {
        return preferences(context).getInt(key, defValue);
    }

    public static void setIntValue(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * null when the key was never saved.
     */
    public static Long getLongValue(Context context, String key) {
        SharedPreferences preferences = preferences(context);
        // The contains check separates a key that was never set from a stored 0L, which getLong
        // alone cannot do.
        return preferences.contains(key) ? preferences.getLong(key, 0L) : null;
    }

    public static void setLongValue(Context context, String key, Long value) {
        // value must not be null: putLong takes a primitive, so unboxing a null Long throws
        // NullPointerException.
        preferences(context).edit().putLong(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setDoubleValue(Context context, String key, double value) {
        // Stores the double's raw 64-bit pattern as a long, so the value survives exactly. Reading
        // it back needs getLong followed by Double.longBitsToDouble; getLongValue on this key
        // returns the bits, not the number.
        preferences(context).edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }
}
