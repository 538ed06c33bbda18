/*
 * Shows an article page in a WebView loaded from the "art_url" intent extra, with a toolbar title,
 * a progress bar, pull-to-refresh reload and optional long-press image saving, and lets page
 * script start shares through an object exposed as "mobile". Most bridge calls pack their
 * arguments into a Map and post it to a Handler. Those handlers copy the share fields into the
 * static sharurl, title, text, imageUrl and wxurl, then open a share board. The board listeners
 * and downloadImageAndShare read those statics later, so a handler must set them before the user
 * clicks the board. Image shares download the picture with xUtils, wrap it in a content or file
 * Uri, and pass it to the com.tencent.mm share screens by explicit component.
 */
package com.zenreren.qmw.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.zenreren.qmw.base.BaseActivity;
import com.zenreren.qmw.base.MyApplication;
import com.zenreren.qmw.util.AppUtils;
import com.zenreren.qmw.util.LogUtil;
import com.zenreren.qmw.util.ShareLauncher;
import com.zenreren.qmw.util.StoragePaths;
import com.zenreren.qmw.util.StringUtils;
import com.zenreren.qmw.net.AppUrl;
import com.zenreren.qmw.share.PackageChecker;
import com.zenreren.qmw.share.ShareActivity;
import com.zenreren.qmw.share.ShareImageTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;
import org.xutils.http.RequestParams;

public class WebViewActivity extends BaseActivity {

    /**
     * Static so that ShareHandler, a static nested class, can assign it; it holds the last share
     * action opened and is cleared in onDestroy.
     */
    private static ShareAction mShareAction = null;
    private final String TAG = "WebViewActivity";

    private WebView webView;
    private ProgressBar progressBar;
    private SmartRefreshLayout refreshLayout;
    private TextView titleView;
    private ImageView backButton;
    // 文章的url
    private String artUrl = "";
    //是否启用长按
    private Boolean isLongPress = false;
    // 保存图片地址
    private String savedImagePath = "";

    /**
     * Static share fields written by the share handlers just before a board opens, and read later
     * by shareBoardlistener, stShareBoardlistener, shareHandler and downloadImageAndShare; each
     * new share request overwrites them.
     */
    static String sharurl,title,text,imageUrl,wxurl;
    private MyApplication ultraApplication;
    /**
     * Handles bridge messages with what 1 (share) and 101 (open a URL outside the WebView); it is
     * built in initView because it needs the listener fields below.
     */
    private ShareHandler shareMessageHandler;


    @Override
    protected int getLayoutView() {
        return R.layout.activity_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        ultraApplication = MyApplication.getSingleton();
        // umShareListener and shareBoardlistener are instance field initializers, so they are
        // already assigned once construction has finished.
        shareMessageHandler = new ShareHandler(ultraApplication,this,umShareListener,shareBoardlistener);

        Intent intent = getIntent();
        artUrl = intent.getStringExtra("art_url");
        LogUtil.log(TAG,"mArtUrl = "+artUrl);
        // Defaults to false when the extra is absent, and then no long-press listener is installed
        // below.
        isLongPress = intent.getBooleanExtra("isLongPress",false);
        progressBar = findViewById(R.id.pb_read_progress);
        refreshLayout = findViewById(R.id.srl_read_refresh_layout);
        webView = findViewById(R.id.web_read_layout);
        titleView = findViewById(R.id.tv_tool_bar_title);
        backButton = findViewById(R.id.image_tool_bar_menu1);
        // initWebView also starts loading artUrl, so the extras above must be read first.
        initWebView();
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar button mirrors onKeyDown: it steps back through page history and
                // leaves the activity only when there is none.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // Only pull-down refresh is used; the load-more footer is turned off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // 重新加载url
                webView.loadUrl(artUrl);
                // The clear is delayed so that it runs after the reload has begun; after that,
                // canGoBack no longer sees pages visited before the refresh.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 1秒后清空历史记录
                        webView.clearHistory();
                    }
                },1000);
            }
        });


        // The listener is installed only when the "isLongPress" extra was true.
        if (isLongPress) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
                    int result = hitTestResult.getType();
                    // getExtra is stored for every hit type, so savedImagePath changes even when
                    // no dialog appears; for IMAGE_TYPE it is the image's URL.
                    savedImagePath = hitTestResult.getExtra();
                    LogUtil.log(TAG, "saveWebImagePath = " + savedImagePath);
                    if (result == WebView.HitTestResult.IMAGE_TYPE) {
                        showSaveImageDialog();
                    }
                    // Returning true consumes every long press, so the WebView's own long-press
                    // handling does not run while this listener is set.
                    return true;
                }
            });
        }

    }

    /**
     * Offers a single "保存" item. Choosing it downloads savedImagePath with channel -1, which takes
     * the save-only branch of downloadImageAndShare and reports the saved path.
     */
    private void showSaveImageDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String[] items = {"保存"};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    downloadImageAndShare(savedImagePath, -1);
                }
            });
            builder.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog ends in a toast instead of an
            // uncaught exception.
            e.printStackTrace();
            AppUtils.showToast("获取资源失败，请重启app...");
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onClickView(View view) {


    }

    // 初始化webview
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // The page title goes to the toolbar, and loading progress drives progressBar.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Example: progress 45 shows the bar filled to 45; at 100 the bar becomes
                // INVISIBLE, so it keeps its layout space.
                if (progress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Any URL starting with "http" (which also covers "https") gets the default handling.
            // Other schemes whose text contains ".qq.com" are also handed to the system with
            // ACTION_VIEW. That branch returns null, which tells the WebView to load the request
            // itself.
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response = null;
                if (url.startsWith("http") || url.startsWith("https")) {
                    response = super.shouldInterceptRequest(view, url);
                } else if (url.indexOf(".qq.com") > -1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    response = super.shouldInterceptRequest(view, url);
                }
                return response;
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends the pull-to-refresh animation started by onRefresh; it is also called on
                // the first load, when no refresh is running.
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
                LogUtil.log(TAG,"onPageFinished");
            }
        });
        // 启动Javascript脚本支持
        webSettings.setJavaScriptEnabled(true);
        // 设置webview支持多窗口的操作
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);
        // 缩放以适合屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 是否保存密码
        webSettings.setSavePassword(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 增加借口方法
        webView.addJavascriptInterface(new JsBridge(), "mobile");
        // 设置cookie
        String openId = "";
        // The first stored openid goes into the cookie; when none is found, openId keeps its
        // initial value.
        String[] openIds = StringUtils.getOpenIds(MyApplication.getAppContext());
        if (openIds != null && openIds.length > 0) {
            LogUtil.log(TAG,"获取openid = "+openIds[0]);
            openId = openIds[0];
        }
        // CookieSyncManager.getInstance throws IllegalStateException unless createInstance ran
        // first, so this line must come before the sync below.
        CookieSyncManager.createInstance(MyApplication.getAppContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Example: openId "abc" and version code 12 give "xz_qmw_appkey=abc!android!12; domain="
        // followed by AppUrl.DOMAN. The cookie is set before loadUrl runs further down.
        String cookieString = "xz_qmw_appkey=" + openId + "!android!" + AppUtils.getVersionCode() + "; domain=" + AppUrl.DOMAN;
        cookieManager.setCookie(AppUrl.DOMAN, cookieString);
        CookieSyncManager.getInstance().sync();
        // 加载webview
        if (artUrl != null && !"".equals(artUrl)) {
            webView.loadUrl(artUrl);
        } else {
            AppUtils.showToast("获取文章url失败");
        }
        LogUtil.log("TAG", "新闻阅读加载完成");
    }

    private final class JsBridge {

        /**
         * The three navigation calls pass this activity, a tag and a number straight to
         * ShareLauncher, without any Handler.
         */
        @JavascriptInterface
        public void startZQShareArtical() {
            ShareLauncher.getInstance().open(WebViewActivity.this, "zq", 1);
        }

        @JavascriptInterface
        public void toSTFragment() {
            ShareLauncher.getInstance().open(WebViewActivity.this, "st", 0);
        }

        @JavascriptInterface
        public void toTXFragment() {
            ShareLauncher.getInstance().open(WebViewActivity.this, "tx", 0);
        }

        @JavascriptInterface
        public void shareImageWXOrWEIXIN_CIRCLE(String title, String text, String image, String url,String wxurl, String articleModel, String shareTarget) {
            LogUtil.log(TAG, "shareImageWXOrWEIXIN_CIRCLE-------- " + image);
            Map<String, String> data = new HashMap<String, String>();
            data.put("title", title);
            data.put("text", text);
            data.put("image", image);
            data.put("url", url);
            data.put("articlemodel", articleModel);
            data.put("wxurl", wxurl);
            // Handled by imageWXOrCIRCLEHandler. shareTarget is upper-cased here, so "wx" or
            // "circle" from the page match "WX" or "CIRCLE" there.
            data.put("shareTarget",shareTarget.toUpperCase());
            imageWXOrCIRCLEHandler.sendMessage(imageWXOrCIRCLEHandler.obtainMessage(1, data));
        }

        /**
         * The three share overloads differ only in argument count, and all post what 1 to
         * shareMessageHandler. Keys that a shorter overload leaves out, such as "articlemodel" or
         * "wxurl", are absent from the Map, so ShareHandler reads null for them.
         */
        @JavascriptInterface
        public void share(final String title, final String text, final String image, final String url) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("title", title);
            data.put("text", text);
            data.put("image", image);
            data.put("url", url);
            shareMessageHandler.sendMessage(shareMessageHandler.obtainMessage(1, data));
        }

        @JavascriptInterface
        public void share(final String title, final String text, final String image, final String url, final String articleModel) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("title", title);
            data.put("text", text);
            data.put("image", image);
            data.put("url", url);
            data.put("articlemodel", articleModel);
            shareMessageHandler.sendMessage(shareMessageHandler.obtainMessage(1, data));
        }

        @JavascriptInterface
        public void share(final String title, final String text, final String image, final String url, final String wxurl, final String articleModel) {
            LogUtil.log(TAG, "url = " + url + "\nwxurl = " + wxurl);
            Map<String, String> data = new HashMap<String, String>();
            data.put("title", title);
            data.put("text", text);
            data.put("image", image);
            data.put("url", url);
            data.put("articlemodel", articleModel);
            data.put("wxurl", wxurl);
            shareMessageHandler.sendMessage(shareMessageHandler.obtainMessage(1, data));
        }

        /**
         * First posts a wait toast through loadingHandler, then posts the data to imageHandler.
         * imageHandler opens a board whose WEIXIN and WEIXIN_CIRCLE entries share the downloaded
         * image.
         */
        @JavascriptInterface
        public void shareImage(String title, String text, String image, String url, String wxurl, String articleModel) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("title", title);
            data.put("text", text);
            data.put("image", image);
            data.put("url", url);
            data.put("articlemodel", articleModel);
            data.put("wxurl", wxurl);
            loadingHandler.sendMessage(loadingHandler.obtainMessage(1, new HashMap<String, String>()));
            imageHandler.sendMessage(imageHandler.obtainMessage(1, data));
        }

        @JavascriptInterface
        public void shareImageWx(String imageUrl) {
            // Runs ShareImageTask off the main thread with shareHandler and 3. shareHandler case 3
            // expects a Map holding "filepath" and sends that picture to ShareImgUI.
            loadingHandler.sendMessage(loadingHandler.obtainMessage(1, new HashMap<String, String>()));
            ultraApplication.runOnOtherThread(new ShareImageTask(shareHandler, ultraApplication, imageUrl, 3));
        }

        @JavascriptInterface
        public void open(String url) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("url", url);
            // what 101 makes ShareHandler open the URL with ACTION_VIEW outside the WebView.
            shareMessageHandler.sendMessage(shareMessageHandler.obtainMessage(101, data));
        }
    }

    /**
     * Static nested handler that keeps its own references to the activity and listeners. It is
     * built with the no-argument Handler constructor in initView, so it runs handleMessage on the
     * looper of that thread.
     */
    static class ShareHandler extends Handler {
        private MyApplication ultraApplication;
        private Activity activity;
        private UMShareListener umShareListener;
        private ShareBoardlistener shareBoardlistener;

        public ShareHandler(MyApplication ultraApplication, Activity activity, UMShareListener umShareListener, ShareBoardlistener shareBoardlistener) {
            this.ultraApplication = ultraApplication;
            this.activity = activity;
            this.umShareListener = umShareListener;
            this.shareBoardlistener = shareBoardlistener;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    Map<String, String> data = (Map<String, String>) message.obj;
                    final String url = data.get("url").toString();
                    // Picks the share route for what 1. Example: getShareCode "1",
                    // getArticleShareCode "2", articlemodel "2" and a non-empty share setting give
                    // "3", which opens ShareActivity. The same inputs with an empty share setting
                    // give "", which falls through to the four-platform board, as does any value
                    // other than "1", "2" or "3".
                    String shareCode = ultraApplication.getConfig().getShareCode();
                    String articlemode = data.get("articlemodel");
                    if ("2".equals(ultraApplication.getConfig().getArticleShareCode()) && "2".equals(articlemode)) {
                        shareCode = "3";
                    }
                    // This check runs after the "3" override, so an empty share setting cancels
                    // that route too.
                    if (StringUtils.isEmpty(ultraApplication.getShareConfig().getShareSetting())) {
                        shareCode = "";
                    }
                    LogUtil.log("WebViewActivity", "shareCode = " + shareCode);
                    if ("3".equals(shareCode)) {
                        Intent intent = new Intent(activity, ShareActivity.class);
                        intent.putExtra("url", data.get("url"));
                        intent.putExtra("image", data.get("image"));
                        intent.putExtra("text", data.get("text"));
                        intent.putExtra("title", data.get("title"));
                        intent.putExtra("wxurl", data.get("wxurl"));
                        intent.putExtra("sharewechat", data.get("sharewechat"));
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            // If ShareActivity cannot start, each ';'-separated package from
                            // getShareAppPackages that is installed gets a toast and an uninstall
                            // prompt; for example, "a.b;c.d" checks a.b, then c.d. With no package
                            // list, only a failure toast appears.
                            LogUtil.log("WebViewActivity", "error = " + e.getMessage());
                            String helper = ultraApplication.getConfig().getShareAppPackages();
                            if (StringUtils.isNotEmpty(helper)) {
                                for (String packages : helper.split(";")) {
                                    // A failure while checking or prompting for one package is
                                    // printed, and the loop moves on to the next package.
                                    try {
                                        if (PackageChecker.isInstalled(ultraApplication.getApplicationContext(), packages)) {
                                            Intent deletecmd = new Intent();
                                            Uri packageUri = Uri.parse("package:" + packages);
                                            deletecmd.setAction(Intent.ACTION_DELETE);
                                            deletecmd.setData(packageUri);
                                            Toast.makeText(activity, "分享助手失效，请卸载分享助手重新安装", Toast.LENGTH_SHORT).show();
                                            activity.startActivity(deletecmd);
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            } else {
                                Toast.makeText(activity, "分享失败，请安装分享助手", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if ("1".equals(shareCode)) {
                        // Sends the share url to an external viewer instead of opening a share
                        // board.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        activity.startActivity(intent);
                    } else {
                        // thumb is passed only to the QQ/QZONE action below; the four-platform
                        // board is given no media.
                        UMImage thumb = new UMImage(activity, data.get("image").toString());
                        if ("2".equals(shareCode)) {
                            mShareAction = new ShareAction(activity);
                            mShareAction.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).withText(data.get("text").toString()).withTitle(data.get("title").toString()).withMedia(thumb).setCallback(umShareListener).withTargetUrl(url).open();
                        } else {
                            // These statics must be set before open(), because shareBoardlistener
                            // reads them when the user picks a platform.
                            sharurl = data.get("url");
                            title = data.get("title");
                            text = data.get("text");
                            imageUrl = data.get("image");
                            wxurl = data.get("wxurl");
                            mShareAction = new ShareAction(activity);
                            mShareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).setShareboardclickCallback(shareBoardlistener).withText(text).withTitle(title).withTargetUrl(sharurl).open();

                        }
                    }
                    break;
                // Comes from JsBridge.open.
                case 101:
                    Intent openIntent = new Intent();
                    openIntent.setAction(Intent.ACTION_VIEW);
                    openIntent.setData(Uri.parse(((Map<String, String>) message.obj).get("url")));
                    activity.startActivity(openIntent);
                    break;
            }
        }
    }

    /**
     * Handlers set up as field initializers, like this one, use the no-argument constructor while
     * the activity is being constructed on the main thread, so they run there. what 1 only shows a
     * wait toast.
     */
    private Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(WebViewActivity.this, "数据获取中，请稍后...", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Stores the share fields for stShareBoardlistener, then opens a four-platform board. Unlike
     * ShareHandler, it does not choose a route by shareCode.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Map<String, String> data = (Map<String, String>) msg.obj;
                    sharurl = data.get("url");
                    title = data.get("title");
                    text = data.get("text");
                    imageUrl = data.get("image");
                    wxurl = data.get("wxurl");
                    mShareAction = new ShareAction(WebViewActivity.this);
                    mShareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).setShareboardclickCallback(stShareBoardlistener).withText(text).withTitle(title).withTargetUrl(sharurl).open();
                    break;
            }
        }
    };


    /**
     * Board listener for ShareHandler's default route. WEIXIN sends title and url as plain text.
     * WEIXIN_CIRCLE needs a picture, so it hands imageUrl to ShareImageTask with shareHandler and
     * 1, which ends in shareHandler case 1. Other platforms go through the share SDK, with
     * imageUrl as the thumbnail and umShareListener for results.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media) {
            if (media == SHARE_MEDIA.WEIXIN) {
                // 判断微信客户端是否安装
                if (AppUtils.isAppInstalled("com.tencent.mm")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, title + sharurl);
                    startActivityForResult(intent, 10001);
                } else {
                    AppUtils.showToast("请先安装微信客户端");
                }
            } else if (media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                // 判断微信客户端是否安装
                if (AppUtils.isAppInstalled("com.tencent.mm")) {
                    //  如果用户选择分享到朋友圈，先下载分享图片，再由shareHandler的1跳转原生朋友圈
                    ultraApplication.runOnOtherThread(new ShareImageTask(shareHandler, ultraApplication, imageUrl, 1));
                } else {
                    AppUtils.showToast("请先安装微信客户端");
                }
            } else {
                UMImage thumb = new UMImage(WebViewActivity.this, imageUrl);
                mShareAction = new ShareAction(WebViewActivity.this);
                mShareAction.setPlatform(media).withText(text).withTitle(title).setCallback(umShareListener).withMedia(thumb).withTargetUrl(sharurl).share();
            }
        }
    };

    /**
     * Receives a Map with key "filepath" from ShareImageTask. what 1 posts the picture to the
     * timeline screen with title plus sharurl as its description, 2 sends title plus sharurl as
     * text, and 3 sends the picture to ShareImgUI.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message must carry "filepath", even what 2, which shares only text, because
            // the Uri is built before the switch.
            String filePath = ((Map) msg.obj).get("filepath").toString();
            Uri pictureUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pictureUri = FileProvider.getUriForFile(MyApplication.getAppContext(), "com.zenreren.qmw.fileprovider", new File(filePath));
            } else {
                pictureUri = Uri.fromFile(new File(filePath));
            }
            switch (msg.what) {
                case 1:
                    // 分享图片到朋友圈
                    if (AppUtils.isAppInstalled("com.tencent.mm")) {
                        Intent intent = new Intent();
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        intent.setComponent(comp);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the
                        // FileProvider Uri.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra("Kdescription", title + sharurl);
                        intent.putExtra(Intent.EXTRA_STREAM, pictureUri);
                        startActivityForResult(intent, 1000);
                    } else {
                        AppUtils.showToast("请先安装微信客户端");
                    }
                    break;
                case 2:
                    // 分享文字到微信好友
                    if (AppUtils.isAppInstalled("com.tencent.mm")) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, title + sharurl);
                        startActivityForResult(intent, 10001);
                    } else {
                        AppUtils.showToast("请先安装微信客户端");
                    }
                    break;
                case 3:
                    // 分享图片到微信好友
                    if (AppUtils.isAppInstalled("com.tencent.mm")) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, pictureUri);
                        startActivity(intent);
                    } else {
                        AppUtils.showToast("请先安装微信客户端");
                    }
                    break;
            }
        }
    };

    /**
     * Board listener for imageHandler. Unlike shareBoardlistener, its WEIXIN entry also shares the
     * downloaded image (channel 2), and WEIXIN_CIRCLE uses channel 1; both go through
     * downloadImageAndShare rather than ShareImageTask.
     */
    private ShareBoardlistener stShareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media) {
            if (media == SHARE_MEDIA.WEIXIN) {
                downloadImageAndShare(imageUrl, 2);
            } else if (media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                downloadImageAndShare(imageUrl, 1);
            } else {
                UMImage thumb = new UMImage(WebViewActivity.this, imageUrl);
                new ShareAction(WebViewActivity.this).setPlatform(media).withText(text).withTitle(title).setCallback(umShareListener).withMedia(thumb).withTargetUrl(sharurl).share();
            }
        }
    };

    /**
     * Downloads imageUrl with xUtils into ShareImage/ under StoragePaths.ROOT_PATH and names the
     * file after the current time in milliseconds, so 123456 gives ShareImage/123456.jpg. On
     * success, channel 1 posts to the timeline screen, 2 posts to ShareImgUI, and any other value
     * (the long-press dialog passes -1) only reports the saved path.
     */
    private void downloadImageAndShare(String imageUrl, final int shareChannel) {
        LogUtil.log(TAG, "imageUrl = " + imageUrl);
        RequestParams params = new RequestParams(imageUrl);
        // Ten seconds (1000 ms × 10) to connect; only the connect timeout is set here.
        params.setConnectTimeout(1000 * 10);
        params.setSaveFilePath(StoragePaths.ROOT_PATH + "ShareImage/" + System.currentTimeMillis() + ".jpg");
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                LogUtil.log(TAG, "下载分享图片成功," + file.getAbsolutePath());
                Uri pictureUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    pictureUri = FileProvider.getUriForFile(MyApplication.getAppContext(), "com.zenreren.qmw.fileprovider", file);
                } else {
                    pictureUri = Uri.fromFile(file);
                }
                if (shareChannel == 1) {
                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    intent.setComponent(comp);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The description comes from the title and sharurl statics, not from the
                    // download, so it reflects the most recent share request.
                    intent.putExtra("Kdescription", title + sharurl);
                    intent.putExtra(Intent.EXTRA_STREAM, pictureUri);
                    startActivityForResult(intent, 1000);
                } else if (shareChannel == 2) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, pictureUri);
                    startActivity(intent);
                } else {
                    // Reached by the long-press save (-1); the file stays at the path shown.
                    AppUtils.showToast("图片保存成功! \n保存路径: " + file.getAbsolutePath());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.log(TAG, "下载分享图片失败," + throwable.getMessage());
                // Every download error leads to this same toast, and nothing is shared.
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

    /**
     * Handles shareImageWXOrWEIXIN_CIRCLE. It sets the statics, then downloads and shares to
     * WEIXIN for "WX" (channel 2) or to the timeline for "CIRCLE" (channel 1). Any other target
     * stores the fields but shares nothing.
     */
    private Handler imageWXOrCIRCLEHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Map<String, String> data = (Map<String, String>) msg.obj;
                    sharurl = data.get("url");
                    title = data.get("title");
                    text = data.get("text");
                    imageUrl = data.get("image");
                    wxurl = data.get("wxurl");
                    String shareTarget = data.get("shareTarget");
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
     * Result callbacks for share-SDK shares, each of which only shows a toast. ShareHandler's
     * QQ/QZONE route and the non-WEIXIN entries of both board listeners use it.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtil.debug("plat", "platform" + platform);
            Toast.makeText(WebViewActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WebViewActivity.this, "分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(WebViewActivity.this, "分享取消了", Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mShareAction is static, so clearing it stops the class from keeping the last action
        // after this activity is destroyed.
        if (mShareAction != null) {
            mShareAction = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through page history while there is any and consumes the event;
        // otherwise the default behaviour runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
