/*
 * isEmpty treats null and "" alike but not whitespace, so " " counts as not empty.
 */
package com.zenreren.qmw.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * 设备标识, ANDROID_ID在前
     */
    public static String[] getOpenIds(Context context) {
        List<String> ids = new ArrayList<>();
        // A candidate is kept only if it is non-empty and not Build.UNKNOWN. The array therefore
        // holds two, one or no ids, with ANDROID_ID first when present.
        for (String id : new String[]{Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), Build.SERIAL}) {
            if (isNotEmpty(id) && !Build.UNKNOWN.equals(id)) {
                ids.add(id);
            }
        }
        return ids.toArray(new String[0]);
    }
}
