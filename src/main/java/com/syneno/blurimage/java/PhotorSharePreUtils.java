package com.syneno.blurimage.java;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide preferences (e.g. the "KEY_NEW" badge flag and the "KEY_TUTO" tutorial count).
 * init must run first; the application does it in onCreate.
 */
public class PhotorSharePreUtils {
    private static final String PREF_NAME = "photor_pref";
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
