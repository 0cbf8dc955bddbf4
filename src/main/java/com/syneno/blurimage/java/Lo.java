/*
 * Wraps android.util.Log behind one static switch that starts off: e writes errors under the fixed
 * tag "Lo", d writes debug lines under the caller's tag.
 */
package com.syneno.blurimage.java;

import android.util.Log;

/**
 * Debug log. Nothing is written until setDEBUG(true).
 */
public class Lo {
    private static final String TAG = "Lo";
    private static boolean DEBUG = false;

    public static void setDEBUG(boolean debug) {
        DEBUG = debug;
    }

    public static void e(String msg) {
        if (DEBUG) Log.e(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }
}
