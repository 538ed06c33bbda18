/*
 * Static helpers that reach the app through MyApplication.getAppContext, so none may run before
 * MyApplication.onCreate.
 */
package com.zenreren.qmw.util;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenreren.qmw.base.MyApplication;
import com.zenreren.qmw.share.PackageChecker;

public class AppUtils {

    /**
     * 在主线程弹出提示
     */
    public static void showToast(final String text) {
        // Posting to the main looper lets showToast be called from any thread, including
        // ShareImageTask's.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 清单文件中的versionCode
     */
    public static int getVersionCode() {
        try {
            return MyApplication.getAppContext().getPackageManager()
                    .getPackageInfo(MyApplication.getAppContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 is returned when the app's own package lookup fails.
            return 0;
        }
    }

    public static boolean isAppInstalled(String packageName) {
        return PackageChecker.isInstalled(MyApplication.getAppContext(), packageName);
    }
}
