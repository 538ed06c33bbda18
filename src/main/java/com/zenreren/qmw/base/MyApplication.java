/*
 * Holds the process-wide singleton used by the static helpers, sets up xUtils, and fetches the
 * share configuration once at start. If the CONFIG request fails or the answer is not ok, the
 * default objects stay for the whole run. Other code reads the current values through getConfig
 * and getShareConfig.
 */
package com.zenreren.qmw.base;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.zenreren.qmw.net.AppUrl;
import com.zenreren.qmw.net.requst.BaseRequestEntity;
import com.zenreren.qmw.net.response.ConfigResponse;
import com.zenreren.qmw.util.LogUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 应用入口: 初始化xUtils, 启动时向服务器请求分享配置(CONFIG)
 */
public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    private static MyApplication singleton;

    // 服务器应答之前两者都为空(shareCode "")
    private ConfigResponse.Config config = new ConfigResponse.Config();
    private ConfigResponse.ShareConfig shareConfig = new ConfigResponse.ShareConfig();

    public static MyApplication getSingleton() {
        return singleton;
    }

    public static Context getAppContext() {
        // Works only after onCreate has set singleton; before that, singleton is null.
        return singleton.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because AppUrl's static fields call getAppContext when loadConfig first loads
        // that class.
        singleton = this;
        x.Ext.init(this);
        loadConfig();
    }

    public ConfigResponse.Config getConfig() {
        return config;
    }

    public ConfigResponse.ShareConfig getShareConfig() {
        return shareConfig;
    }

    public void runOnOtherThread(Runnable runnable) {
        // Starts a new, unpooled thread for each call, so the runnable runs off the main thread.
        new Thread(runnable).start();
    }

    private void loadConfig() {
        RequestParams params = new RequestParams(AppUrl.APP_LOG_URL);
        params.addBodyParameter("opttype", "CONFIG");
        params.addBodyParameter("jdata", new Gson().toJson(new BaseRequestEntity()));
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(TAG, "config = " + result);
                ConfigResponse response = new Gson().fromJson(result, ConfigResponse.class);
                if (response != null && "ok".equals(response.getRet()) && response.getDatas() != null) {
                    // Both fields are replaced together, and only when ret is "ok" and datas is
                    // present.
                    config = response.getDatas().getConfig();
                    shareConfig = response.getDatas().getShareConfig();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.d(TAG, "获取配置失败 error = " + throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelled) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
