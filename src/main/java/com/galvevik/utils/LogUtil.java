package com.galvevik.utils;

import android.util.Log;

/**
 * Debug logging under one tag.
 */
public class LogUtil {
    public static final String TAG = "galvevik";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
