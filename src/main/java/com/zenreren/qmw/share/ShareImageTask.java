/*
 * getSync blocks until the download ends, so the task must be started off the main thread, for
 * instance through MyApplication.runOnOtherThread.
 */
package com.zenreren.qmw.share;

import android.os.Handler;

import com.zenreren.qmw.base.MyApplication;
import com.zenreren.qmw.util.AppUtils;
import com.zenreren.qmw.util.LogUtil;
import com.zenreren.qmw.util.StoragePaths;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 在当前线程下载分享图片到StoragePaths.ROOT_PATH + "ShareImage/", 成功后发送消息what, obj中"filepath"为图片路径
 */
public class ShareImageTask implements Runnable {

    private final Handler handler;
    private final String imageUrl;
    private final int what;

    public ShareImageTask(Handler handler, MyApplication application, String imageUrl, int what) {
        this.handler = handler;
        this.imageUrl = imageUrl;
        this.what = what;
    }

    @Override
    public void run() {
        RequestParams params = new RequestParams(imageUrl);
        params.setConnectTimeout(1000 * 10);
        // The file name is the part of the URL after the last '/', so ".../img/a.jpg" is saved as
        // ShareImage/a.jpg; with no '/', lastIndexOf gives -1 and the whole URL is used.
        params.setSaveFilePath(StoragePaths.ROOT_PATH + "ShareImage/" + imageUrl.substring(imageUrl.lastIndexOf('/') + 1));
        try {
            File file = x.http().getSync(params, File.class);
            Map<String, Object> data = new HashMap<>();
            data.put("filepath", file.getAbsolutePath());
            // obtainMessage puts the map into msg.obj, which arrives on the handler's own thread.
            handler.sendMessage(handler.obtainMessage(what, data));
        } catch (Throwable throwable) {
            // On any failure, whether network or file, the task only logs and shows the toast; no
            // message is sent, so the handler hears nothing.
            LogUtil.log("ShareImageTask", "下载分享图片失败," + throwable.getMessage());
            AppUtils.showToast("分享图片获取失败!请在设置中打开读写SD卡权限");
        }
    }
}
