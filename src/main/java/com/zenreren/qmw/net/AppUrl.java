/*
 * Builds every server address from the app_server string resource, read through MyApplication when
 * this class first loads, so it must not be touched before MyApplication.onCreate. HOST must end
 * with a slash because paths such as "app/log" are appended directly.
 */
package com.zenreren.qmw.net;

import android.net.Uri;

import com.zenreren.qmw.R;
import com.zenreren.qmw.base.MyApplication;

/**
 * 服务器地址, 主机取自设置 R.string.app_server
 */
public class AppUrl {

    public static final String HOST = MyApplication.getAppContext().getString(R.string.app_server);

    // cookie所在的域
    public static final String DOMAN = Uri.parse(HOST).getHost();

    public static final String APP_LOG_URL = HOST + "app/log";

    // 收徒
    public static final String ST_URL = HOST + "page/st";

    // 提现
    public static final String TX_URL = HOST + "page/tx";

    // 我的
    public static final String WD_URL = HOST + "page/wd";
}
