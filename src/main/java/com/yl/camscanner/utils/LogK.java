/*
 * Sends error and debug messages to the Android log under one fixed tag.
 */
package com.yl.camscanner.utils;

import android.util.Log;

public class LogK {
    private static final String TAG = "LogK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
