/*
 * One shared instance sends a page back to MainActivity.
 */
package com.zenreren.qmw.util;

import android.app.Activity;
import android.content.Intent;

import com.zenreren.qmw.activity.main.MainActivity;

/**
 * 从网页跳回主页面的某个底部标签(zq, st, tx)
 */
public class ShareLauncher {

    private static final ShareLauncher INSTANCE = new ShareLauncher();

    public static ShareLauncher getInstance() {
        return INSTANCE;
    }

    /**
     * MainActivity回到前台并选中tab; flag是网页传来的参数, 主页面只看tab
     */
    public void open(Activity activity, String tab, int flag) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("tab", tab);
        // Together these flags close any activities above an existing MainActivity and hand it
        // this intent through onNewIntent instead of creating a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
