/*
 * Asks the package manager for the package's info and treats NameNotFoundException as not
 * installed; flags 0 requests only basic info.
 */
package com.zenreren.qmw.share;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageChecker {

    /**
     * 手机上是否装有该包名的应用
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
