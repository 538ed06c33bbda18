/*
 * Hosts a pull-to-refresh WebView that loads the URL passed in the "wd_url" argument, with an
 * app-key cookie set before the first load. The page talks back through ShareJsBridge, registered
 * as "mobile". Each bridge method packs its arguments into a map and posts it to one of several
 * Handlers, because WebView calls bridge methods off the main thread. The handlers, the two
 * share-board listeners and downloadImageAndShare share the static fields sharurl, title, text,
 * imageUrl and wxurl, so the most recent share request decides what a later board click sends. The
 * handlers either open a share board, send an Intent straight to the com.tencent.mm app, or log
 * the user out.
 */
package com.zenreren.qmw.activity.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zenreren.qmw.R;
import com.zenreren.qmw.activity.login.LoginActivity;
import com.zenreren.qmw.activity.main.MainActivity;
import com.zenreren.qmw.base.BaseFragment;
import com.zenreren.qmw.base.MyApplication;
import com.zenreren.qmw.util.AppUtils;
import com.zenreren.qmw.util.LogUtil;
import com.zenreren.qmw.util.PrefUtil;
import com.zenreren.qmw.util.ShareLauncher;
import com.zenreren.qmw.util.StoragePaths;
import com.zenreren.qmw.util.StringUtils;
import com.zenreren.qmw.net.AppUrl;
import com.zenreren.qmw.share.CacheCleaner;
import com.zenreren.qmw.share.PackageChecker;
import com.zenreren.qmw.share.ShareActivity;
import com.zenreren.qmw.share.ShareImageTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的页面Fragment
 */
public class WDFragment extends BaseFragment {

    private final String TAG = "WDFragment";
    private Context mContext;
    private Activity mActivity;
    private SmartRefreshLayout refreshLayout;

    /**
     * Stays empty when there are no arguments; a missing "wd_url" key makes getString return null,
     * which is why every later use checks for both null and empty.
     */
    private String wdUrl = "";
    public WebView webView;
    private TextView titleView;
    private MyApplication ultraApplication;
    /**
     * These five are static, so they are shared by every instance. They are written by
     * imageWXOrCIRCLEHandler, imageHandler and the default branch of ShareMessageHandler, and read
     * later when a board button is clicked.
     */
    static String sharurl;
    static String title;
    static String text;
    static String imageUrl;
    static String wxurl;

    /**
     * Static so that the static ShareMessageHandler can assign it; onDestroyView drops it.
     */
    private static ShareAction mShareAction = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast means this fragment can only be attached to a MainActivity; any other host
        // throws ClassCastException here.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            wdUrl = bundle.getString("wd_url");
            // A missing key leaves wdUrl null, which passes this test, so the log line then shows
            // "null".
            if (!"".equals(wdUrl)) {
                LogUtil.debug(TAG, "我的加载url = " + wdUrl);
            }
        }
    }

    @Override
    protected int getLayoutView() {
        return R.layout.fragment_wd_layout;
    }

    @Override
    protected void initView(View rootView) {
        ultraApplication = MyApplication.getSingleton();
        // This must exist before initWebView loads the page, because the bridge's share and open
        // methods post to it. The two listener fields it receives are already set, since field
        // initializers run at construction, before initView.
        shareDispatchHandler = new ShareMessageHandler(ultraApplication, getActivity(), umShareListener, shareBoardlistener);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.srl_wd_refresh_layout);
        webView = (WebView) rootView.findViewById(R.id.web_wd_layout);
        titleView = (TextView) rootView.findViewById(R.id.tv_tool_bar_title);
        initWebView();
        // Only pull-down refresh is used, so the footer load-more is turned off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // 开始刷新
                if (wdUrl != null && !"".equals(wdUrl)) {
                    webView.loadUrl(wdUrl);
                    // Clearing history 1000 ms after the reload gives the reloaded page time to
                    // become the current entry, so Back does not return to pages visited before
                    // the refresh.
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.clearHistory();
                        }
                    }, 1000);
                }
            }
        });
    }

    private void initWebView() {
        WebSettings ws = webView.getSettings();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The toolbar title follows the title of whatever page the WebView shows.
                titleView.setText(title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response;
                // Every branch returns the default result, and a null result lets WebView load the
                // URL itself. The only extra effect is handing some non-http URLs to another app.
                if (url.startsWith("http") || url.startsWith("https")) {
                    response = super.shouldInterceptRequest(view, url);
                } else {
                    // For example, a custom-scheme link whose text contains ".qq.com" is also sent
                    // out with ACTION_VIEW, so an installed app that handles it can open it.
                    if (url.indexOf(".qq.com") > -1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        response = null;
                    } else {
                        response = super.shouldInterceptRequest(view, url);
                    }
                }
                return response;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (refreshLayout != null) {
                    // This ends the pull animation started by the refresh listener. It also runs
                    // after the first load and after in-page navigations, when no refresh is
                    // running.
                    refreshLayout.finishRefresh();
                }
                LogUtil.debug(TAG, "onPageFinished");
            }
        });

        // 启用支持javascript
        ws.setJavaScriptEnabled(true);
        // 可以支持JS打开新窗口
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        // 禁用过度滚动效果
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        ws.setDefaultTextEncodingName("utf-8");

        // 将图片调整到适合webview的大小
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        // 支持多窗口
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        // 禁用密码保存
        ws.setSavePassword(false);

        // 缓存
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);

        // 注入供网页调用的JS接口
        webView.addJavascriptInterface(new ShareJsBridge(), "mobile");

        // The first openId becomes the key in the cookie; with none, the key part is an empty
        // string.
        String[] openIds = StringUtils.getOpenIds(MyApplication.getAppContext());
        String uniq = "";
        if ((openIds != null) && (openIds.length > 0)) {
            LogUtil.debug(TAG, "获取openid成功");
            uniq = openIds[0];
        }
        CookieSyncManager.createInstance(MyApplication.getAppContext());
        CookieManager cookieManager = CookieManager.getInstance();

        // With openId "abc" and version code 12, the value is "xz_qmw_appkey=abc!android!12;
        // domain=" followed by AppUrl.DOMAN. The cookie has no expires attribute, so it is a
        // session cookie.
        String cookie = "xz_qmw_appkey=" + uniq + "!android!" + AppUtils.getVersionCode() + ";" + " domain=" + AppUrl.DOMAN;
        cookieManager.setCookie(AppUrl.DOMAN, cookie);
        // The cookie is synced before loadUrl so that the first request to the domain already
        // carries it.
        CookieSyncManager.getInstance().sync();
        if (wdUrl != null && !"".equals(wdUrl)) {
            webView.loadUrl(wdUrl);
        } else {
            AppUtils.showToast("我的-获取url失败");
        }
        LogUtil.debug("TAG", "收徒初始化完成");
    }

    @Override
    protected void initData() {
    }

    @Override
    public void shareToFriendsCircle(Context context, String shareText, String... filePaths) {
        // Each path becomes a file or content URI, and they all go together to the timeline screen
        // of com.tencent.mm, with shareText as the "Kdescription" caption.
        if(AppUtils.isAppInstalled("com.tencent.mm")) {    // 微信分享
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> fileList = new ArrayList<>();
            for (String filePath : filePaths) {
                fileList.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(context, "com.zenreren.qmw.fileprovider", new File(filePath))
                        : Uri.fromFile(new File(filePath)));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileList);
            intent.setType("image/*");
            intent.putExtra("Kdescription", shareText);
            context.startActivity(intent);
        } else {
            AppUtils.showToast("请先安装微信客户端");
        }
    }


    @Override
    protected String getAbsoluteImagePath(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // The path comes from the MediaStore DATA column of the first row that the content URI
        // returns.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }


    @Override
    protected String getAbsoluteImagePath(String url) {
        // Downloads the image and writes it to the fixed file used by savePicture; the result is
        // null if either step fails.
        return savePicture(getHttpBitmap(url));
    }


    @Override
    public Bitmap getHttpBitmap(String url) {
        URL myFileUrl;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            InputStream is;
            is = myFileUrl.openStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public String savePicture(Bitmap bitmap) {
        if (bitmap == null) {    // 图片获取失败
            return null;
        }
        // Every call writes to this same path, so each save replaces the previous picture.
        File file = new File("/mnt/sdcard/car.jpg");    //创建文件，文件名为car，格式为jpg
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A quality of 100 gives the largest JPEG; the stream is closed by try-with-resources
            // even when compress fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return "/mnt/sdcard/car.jpg";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mShareAction != null) {
            // Drops the static reference so that the share board built for this view is not kept
            // after the view is gone.
            mShareAction = null;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        // This removes every cookie that has no expiry, including the app-key cookie set in
        // initWebView. initWebView sets it again when the view is recreated.
        cookieManager.removeSessionCookie();
    }



    /**
     * Built in initView and posted to by the bridge's three share overloads (what 1) and by open
     * (what 101).
     */
    private ShareMessageHandler shareDispatchHandler;

    // 分享的事件返回
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtil.info("plat", "platform" + platform);
            Toast.makeText(MyApplication.getAppContext(), "分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MyApplication.getAppContext(), "分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MyApplication.getAppContext(), "分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Runs on the main thread after the bridge's cancel() posts what 1; the map in msg.obj is
     * ignored.
     */
    private Handler logoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LogUtil.debug(TAG, "退出---------------------------");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // 清除账号密码
                    PrefUtil.putString(MyApplication.getAppContext(), "username", "");
                    PrefUtil.putString(MyApplication.getAppContext(), "password", "");
                    PrefUtil.putString(MyApplication.getAppContext(), "phone_token", "");
                    PrefUtil.putString(MyApplication.getAppContext(), "bottomMenuData", "");
                    PrefUtil.putString(MyApplication.getAppContext(), "bottomVersion", "");
                    // 清除缓存
                    File file = getContext().getDir("database", Context.MODE_PRIVATE);
                    String fp = file.getAbsolutePath();
                    CacheCleaner.clearCache(webView.getContext(), fp);
                    // The login activity is started before the host finishes, so the app does not
                    // close while moving to the login screen.
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    break;
            }
        }
    };


    private Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(MyApplication.getAppContext(), "数据获取中，请稍后...", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Receives the map posted by shareImageWXOrWEIXIN_CIRCLE. It first saves the share fields into
     * the statics, so that the caption built in downloadImageAndShare uses this request's title
     * and url.
     */
    private Handler imageWXOrCIRCLEHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Map<String, Object> shareMap = (Map<String, Object>) msg.obj;
                    sharurl = (String) shareMap.get("url");
                    title = (String) shareMap.get("title");
                    text = (String) shareMap.get("text");
                    imageUrl = (String) shareMap.get("image");
                    wxurl = (String) shareMap.get("wxurl");
                    String shareTarget = (String) shareMap.get("shareTarget");
                    // The bridge already upper-cased the target, so "wx" sends to a friend chat
                    // (channel 2) and "circle" to the timeline (channel 1). Any other value only
                    // updates the statics.
                    if (shareTarget.equals("WX")) {
                        downloadImageAndShare(imageUrl, 2);
                    } else if (shareTarget.equals("CIRCLE")) {
                        downloadImageAndShare(imageUrl, 1);
                    }
                    break;

            }
        }
    };

    /**
     * The loading toast posted just before this by shareImage appears first, because both messages
     * go to the main thread in order. The board shown here routes its clicks to
     * stShareBoardlistener.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Map<String, Object> shareMap = (Map<String, Object>) msg.obj;
                    sharurl = (String) shareMap.get("url");
                    title = (String) shareMap.get("title");
                    text = (String) shareMap.get("text");
                    imageUrl = (String) shareMap.get("image");
                    wxurl = (String) shareMap.get("wxurl");
                    mShareAction = new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                            .setShareboardclickCallback(stShareBoardlistener)
                            .withText(text)
                            .withTitle(title)
                            .withTargetUrl(sharurl);
                    mShareAction.open();
                    break;

            }
        }
    };

    private ShareBoardlistener stShareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {
            // The two com.tencent.mm targets download the image and send it directly.
            // SHARE_MEDIA.QQ and SHARE_MEDIA.QZONE use the share library, with the image URL
            // wrapped in UMImage.
            if (platform == SHARE_MEDIA.WEIXIN) {
                downloadImageAndShare(imageUrl, 2);
            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                downloadImageAndShare(imageUrl, 1);
            } else {

                UMImage image = new UMImage(getActivity(), imageUrl);
                new ShareAction(getActivity())
                        .setPlatform( platform)
                        .withText(text)
                        .withTitle(title)
                        .setCallback(umShareListener)
                        .withMedia(image)
                        .withTargetUrl(sharurl)
                        .share();
            }
        }
    };

    /**
     * 下载图片到StoragePaths.ROOT_PATH + "ShareImage/<当前毫秒>.jpg": 1 分享到朋友圈, 2 分享给微信好友, 其他 提示保存路径
     */
    private void downloadImageAndShare(String imageUrl, final int shareChannel) {
        LogUtil.debug(TAG, "imageUrl = " + imageUrl);
        // imageUrl is the argument here, but the caption in the success branch reads the static
        // title and sharurl, so callers set those first.
        RequestParams params = new RequestParams(imageUrl);
        // 1000 * 10 gives a 10-second connect timeout.
        params.setConnectTimeout(1000 * 10);
        // The timestamp keeps downloads apart: a time of 123456789 ms gives ROOT_PATH +
        // "ShareImage/123456789.jpg".
        params.setSaveFilePath(StoragePaths.ROOT_PATH + "ShareImage/" + System.currentTimeMillis() + ".jpg");
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(MyApplication.getAppContext(), "com.zenreren.qmw.fileprovider", file)
                        : Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Channel 1 sends the image to the timeline with title + sharurl as the caption.
                // Channel 2 sends it to a friend chat with no caption. Any other value only
                // reports where the file was saved.
                if (shareChannel == 1) {
                    intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                    // The read grant lets the receiving app open the FileProvider URI;
                    // FLAG_ACTIVITY_NEW_TASK is set with setFlags, which replaces any flags
                    // already on the intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("Kdescription", title + sharurl);
                    // Uses request code 1000, the same code as the timeline case in shareHandler.
                    startActivityForResult(intent, 1000);
                } else if (shareChannel == 2) {
                    intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                    startActivity(intent);
                } else {
                    AppUtils.showToast("图片保存成功! \n保存路径: " + file.getAbsolutePath());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.debug(TAG, "下载分享图片失败," + throwable.getMessage());
                // Any download failure, including a bad URL or a timeout, shows this same
                // storage-permission hint.
                AppUtils.showToast("分享图片获取失败!请在设置中打开读写SD卡权限");
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 分享面板的按钮事件
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {

            if (platform == SHARE_MEDIA.WEIXIN) {
                if (AppUtils.isAppInstalled("com.tencent.mm")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                    intent.setComponent(comp);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, title + sharurl);
                    startActivityForResult(intent, 10001);
                } else {
                    AppUtils.showToast("请先安装微信客户端");
                }
            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                if (AppUtils.isAppInstalled("com.tencent.mm")) {
                    // 朋友圈只收图片: 先下载分享图片, shareHandler的1再带着图片发送
                    ultraApplication.runOnOtherThread(new ShareImageTask(shareHandler, ultraApplication, imageUrl, 1));
                } else {
                    AppUtils.showToast("请先安装微信客户端");
                }
            } else {
                UMImage image = new UMImage(MyApplication.getAppContext(), imageUrl);
                // Other platforms go through the share library. The resulting action is stored in
                // the static field so that onDestroyView can drop it.
                mShareAction = new ShareAction(getActivity()).setPlatform(platform).withText(text).withTitle(title).setCallback(umShareListener).withMedia(image).withTargetUrl(sharurl);
                mShareAction.share();
            }

        }
    };

    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The URI is built before the switch, so every message must carry a "filepath" entry,
            // even what 2, which does not use the URI.
            Map<String, Object> shareMap = (Map<String, Object>) msg.obj;
            Uri uri;
            String filepath = shareMap.get("filepath").toString();
            // From API 24, file URIs cannot be passed to other apps, so a FileProvider content URI
            // is used; the authority is the same one used elsewhere in this class.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(MyApplication.getAppContext(), "com.zenreren.qmw.fileprovider", new File(filepath));
            } else {
                uri = Uri.fromFile(new File(filepath));
            }
            // what 1 sends the image to the timeline with a title+sharurl caption. what 2 sends
            // only that text to a friend chat. what 3 sends only the image to a friend chat.
            switch (msg.what) {
                case 1://发送图片到朋友圈
                    if (AppUtils.isAppInstalled("com.tencent.mm")) {
                        Intent intent = new Intent();
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        intent.setComponent(comp);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        // setFlags replaces all flags; the read grant is what lets the receiving
                        // app open the content URI.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra("Kdescription", title + sharurl);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivityForResult(intent, 1000);
                    } else {
                        AppUtils.showToast("请先安装微信客户端");
                    }
                    break;
                case 2:
                    if (AppUtils.isAppInstalled("com.tencent.mm")) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                        intent.setComponent(comp);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, title + sharurl);
                        startActivityForResult(intent, 10001);

                    } else {
                        AppUtils.showToast("请先安装微信客户端");
                    }

                    break;
                case 3://分享图片给微信好友
                    if (AppUtils.isAppInstalled("com.tencent.mm")) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                        intent.setComponent(comp);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(intent);
                    } else {
                        AppUtils.showToast("请先安装微信客户端");
                    }
                    break;
            }
        }
    };


    /**
     * Static, so it holds no fragment reference; everything it needs comes through the
     * constructor. It still writes the outer static share fields and mShareAction.
     */
    static class ShareMessageHandler extends Handler {
        private MyApplication ultraApplication;
        private Activity activity;
        private UMShareListener umShareListener;
        private ShareBoardlistener shareBoardlistener;

        public ShareMessageHandler(MyApplication ultraApplication, Activity activity, UMShareListener umShareListener, ShareBoardlistener shareBoardlistener) {
            this.ultraApplication = ultraApplication;
            this.activity = activity;
            this.umShareListener = umShareListener;
            this.shareBoardlistener = shareBoardlistener;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    final Map<String, Object> shareMap = (Map<String, Object>) msg.obj;
                    String shareUrl = shareMap.get("url").toString();
                    // Example: share code "1", article share code "2" and articlemodel "2" give
                    // "3". If the share setting is empty, the code becomes "" regardless, and that
                    // leads to the full board.
                    String shareCode = ultraApplication.getConfig().getShareCode();
                    // The four-argument share overload sends no articlemodel, so this is null and
                    // the "3" override cannot apply.
                    String articleModel = (String) shareMap.get("articlemodel");
                    if ("2".equals(ultraApplication.getConfig().getArticleShareCode()) && "2".equals(articleModel)) {
                        shareCode = "3";
                    }
                    if (StringUtils.isEmpty(ultraApplication.getShareConfig().getShareSetting())) {
                        shareCode = "";
                    }
                    LogUtil.debug("WebViewActivity", "shareCode = " + shareCode);

                    // Then "3" opens ShareActivity, "1" opens the url in a viewer, "2" shows a
                    // QQ/QZONE-only board, and any other value shows the full four-platform board.
                    if ("3".equals(shareCode)) {
                        Intent intent = new Intent(activity, ShareActivity.class);
                        intent.putExtra("url", (String) shareMap.get("url"));
                        intent.putExtra("image", (String) shareMap.get("image"));
                        intent.putExtra("text", (String) shareMap.get("text"));
                        intent.putExtra("title", (String) shareMap.get("title"));
                        intent.putExtra("wxurl", (String) shareMap.get("wxurl"));
                        intent.putExtra("sharewechat", (String) shareMap.get("sharewechat"));
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            LogUtil.debug("WebViewActivity", "error = " + e.getMessage());

                            String shareAppPackageName = ultraApplication.getConfig().getShareAppPackages();
                            if (StringUtils.isNotEmpty(shareAppPackageName)) {
                                // A value of "a.b;c.d" is checked as two packages in turn. A
                                // failure on one is printed and does not stop the next.
                                for (String s : shareAppPackageName.split(";")) {
                                    try {
                                        if (PackageChecker.isInstalled(ultraApplication.getApplicationContext(), s)) {
                                            Intent intent2 = new Intent();
                                            Uri packageURI = Uri.parse("package:" + s);
                                            intent2.setAction(Intent.ACTION_DELETE);
                                            intent2.setData(packageURI);
                                            Toast.makeText(activity, "分享助手失效，请卸载分享助手重新安装", Toast.LENGTH_SHORT).show();
                                            activity.startActivity(intent2);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } else {
                                Toast.makeText(activity, "分享失败，请安装分享助手", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if ("1".equals(shareCode)) {
                        // Code "1" hands the url to whatever app handles ACTION_VIEW for it.
                        Intent intent3 = new Intent();
                        intent3.setAction(Intent.ACTION_VIEW);
                        Uri uri3 = Uri.parse(shareUrl);
                        intent3.setData(uri3);
                        activity.startActivity(intent3);
                    } else {
                        // Both remaining branches call toString on "image", so the map must
                        // contain it. Branch "2" also needs "text" and "title".
                        UMImage image = new UMImage(activity, shareMap.get("image").toString());
                        if ("2".equals(shareCode)) {
                            mShareAction = new ShareAction(activity);
                            mShareAction.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                                    .withText(shareMap.get("text").toString())
                                    .withTitle(shareMap.get("title").toString())
                                    .withMedia(image)
                                    .setCallback(umShareListener)
                                    .withTargetUrl(shareUrl)
                                    .open();
                        } else {
                            // Copies the request into the statics so that shareBoardlistener, and
                            // the shareHandler it triggers, send this content.
                            sharurl = (String) shareMap.get("url");
                            title = (String) shareMap.get("title");
                            text = (String) shareMap.get("text");
                            imageUrl = (String) shareMap.get("image");
                            wxurl = (String) shareMap.get("wxurl");
                            mShareAction = new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                                    .setShareboardclickCallback(shareBoardlistener)
                                    .withText(text)
                                    .withTitle(title)
                                    .withTargetUrl(sharurl);
                            mShareAction.open();
                        }
                    }
                    break;
                // Posted by the bridge's open(): the url is handed to whatever app handles
                // ACTION_VIEW for it.
                case 101:
                    Intent openIntent = new Intent();
                    openIntent.setAction(Intent.ACTION_VIEW);
                    openIntent.setData(Uri.parse(((Map<String, Object>) msg.obj).get("url").toString()));
                    activity.startActivity(openIntent);
                    break;
            }
        }
    }

    /**
     * 供网页调用的JS接口
     */
    public final class ShareJsBridge {

        @JavascriptInterface
        public void shareImageWXOrWEIXIN_CIRCLE(String title, String text, String image, String url, String wxurl, String articlemodel, String shareTarget) {
            // 在这里加载分享素材并且设置
            LogUtil.debug(TAG, "shareImageWXOrWEIXIN_CIRCLE-------- " + image);
            Map<String, Object> shareMap = new HashMap<String, Object>();
            shareMap.put("title", title);
            shareMap.put("text", text);
            shareMap.put("image", image);
            shareMap.put("url", url);
            shareMap.put("articlemodel", articlemodel);
            shareMap.put("wxurl", wxurl);
            // shareTarget must not be null. Upper-casing makes the "WX" and "CIRCLE" checks
            // case-insensitive.
            shareMap.put("shareTarget", shareTarget.toUpperCase());
            imageWXOrCIRCLEHandler.sendMessage(imageWXOrCIRCLEHandler.obtainMessage(1, shareMap));
        }

        @JavascriptInterface
        public void startZQShareArtical() {
            ShareLauncher.getInstance().open(WDFragment.this.getActivity(), "zq", 1);
        }

        @JavascriptInterface
        public void toSTFragment() {
            ShareLauncher.getInstance().open(getActivity(), "st", 0);

        }

        @JavascriptInterface
        public void toTXFragment() {
            ShareLauncher.getInstance().open(getActivity(), "tx", 0);
        }

        @JavascriptInterface
        public void cancel() {
            LogUtil.debug(TAG, "退出------------------------");
            // The handler only reads msg.what; the empty map is never used.
            logoutHandler.sendMessage(logoutHandler.obtainMessage(1, new HashMap<String, Object>()));
        }

        /**
         * The page selects an overload by argument count. This four-argument form sends no
         * articlemodel or wxurl, so those map lookups return null.
         */
        @JavascriptInterface
        public void share(String title, String text, String image, String url) {
            //在这里加载分享素材并且设置
            Map<String, Object> shareMap = new HashMap<String, Object>();
            shareMap.put("title", title);
            shareMap.put("text", text);
            shareMap.put("image", image);
            shareMap.put("url", url);
            Message msg = shareDispatchHandler.obtainMessage(1, shareMap);
            shareDispatchHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void share(String title, String text, String image, String url, String articlemodel) {
            //在这里加载分享素材并且设置
            Map<String, Object> shareMap = new HashMap<String, Object>();
            shareMap.put("title", title);
            shareMap.put("text", text);
            shareMap.put("image", image);
            shareMap.put("url", url);
            shareMap.put("articlemodel", articlemodel);
            Message msg = shareDispatchHandler.obtainMessage(1, shareMap);
            shareDispatchHandler.sendMessage(msg);
        }

        /**
         * This is the only share overload that passes wxurl, which ShareActivity receives under
         * code "3".
         */
        @JavascriptInterface
        public void share(String title, String text, String image, String url, String wxurl, String articlemodel) {
            //在这里加载分享素材并且设置
            LogUtil.debug("TAG", "url = " + url + "\nwxurl = " + wxurl);
            Map<String, Object> shareMap = new HashMap<String, Object>();
            shareMap.put("title", title);
            shareMap.put("text", text);
            shareMap.put("image", image);
            shareMap.put("url", url);
            shareMap.put("articlemodel", articlemodel);
            shareMap.put("wxurl", wxurl);
            Message msg = shareDispatchHandler.obtainMessage(1, shareMap);
            shareDispatchHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void shareImage(String title, String text, String image, String url, String wxurl, String articlemodel) {
            //在这里加载分享素材并且设置
            Map<String, Object> shareMap = new HashMap<String, Object>();
            shareMap.put("title", title);
            shareMap.put("text", text);
            shareMap.put("image", image);
            shareMap.put("url", url);
            shareMap.put("articlemodel", articlemodel);
            shareMap.put("wxurl", wxurl);
            // The loading toast is queued before the board, and both run in order on the main
            // thread.
            loadingHandler.sendMessage(loadingHandler.obtainMessage(1, new HashMap<String, Object>()));
            imageHandler.sendMessage(imageHandler.obtainMessage(1, shareMap));
        }

        @JavascriptInterface
        public void shareImageWx(String image) {
            loadingHandler.sendMessage(loadingHandler.obtainMessage(1, new HashMap<String, Object>()));
            // The download runs off the main thread. ShareImageTask is given shareHandler and 3,
            // the case that sends the image alone to a friend chat.
            ultraApplication.runOnOtherThread(new ShareImageTask(shareHandler, ultraApplication, image, 3));
        }

        @JavascriptInterface
        public void open(final String shareUrl) {
            Map<String, Object> shareMap = new HashMap<String, Object>();
            shareMap.put("url", shareUrl);
            // what 101 makes ShareMessageHandler open the URL with ACTION_VIEW.
            Message msg = shareDispatchHandler.obtainMessage(101, shareMap);
            shareDispatchHandler.sendMessage(msg);
        }

    }
}
