/*
 * Keeps strings in one private preferences file shared by every caller, which holds the login name
 * and password among other values.
 */
package com.zenreren.qmw.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    private static final String PREF_NAME = "qmw_config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but getString sees the new value at once, so
        // MainActivity finds the name right after login.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
