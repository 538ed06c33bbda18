/*
 * Reports whether the active network is connected; with no active network, getActiveNetworkInfo
 * returns null and the answer is false.
 */
package com.zenreren.qmw.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenreren.qmw.base.MyApplication;

public class ConnectivityUtil {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
