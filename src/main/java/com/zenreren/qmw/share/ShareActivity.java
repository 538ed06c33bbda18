/*
 * Finishes right after the hand-off in both branches, so it never stays on screen.
 */
package com.zenreren.qmw.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.zenreren.qmw.util.AppUtils;

/**
 * 把文章(标题 + 链接)交给微信, 然后关闭
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        if (AppUtils.isAppInstalled("com.tencent.mm")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            // Title and url are joined with no separator between them, and a missing extra becomes
            // the text "null".
            intent.putExtra(Intent.EXTRA_TEXT, data.getStringExtra("title") + data.getStringExtra("url"));
            startActivity(intent);
        } else {
            AppUtils.showToast("请先安装微信客户端");
        }
        finish();
    }
}
