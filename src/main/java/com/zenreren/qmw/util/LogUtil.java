/*
 * Thin wrappers over android.util.Log: d, debug and both log forms write at debug level, info
 * writes at info level, and the one-argument log uses the tag qmw.
 */
package com.zenreren.qmw.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "qmw";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
