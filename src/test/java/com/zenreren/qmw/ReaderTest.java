/*
 * Covers WebViewActivity as an article reader. It checks loading the art_url extra with the app
 * cookie, copying the page title and load progress into the toolbar and progress bar, and
 * pull-to-refresh. It also checks back navigation through web history and saving a long-pressed
 * image. open builds the activity from an intent and stores it and its WebView in fields, which
 * every test and save then use.
 */
package com.zenreren.qmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenreren.qmw.activity.web.WebViewActivity;
import com.zenreren.qmw.net.AppUrl;
import com.zenreren.qmw.util.StoragePaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

public class ReaderTest extends AppTest {

    private final String ART_URL = AppUrl.HOST + "page/art101";

    private WebViewActivity reader;
    private WebView webView;

    private WebViewActivity open(String artUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("art_url", artUrl);
        // isLongPress set to true matches what the article list passes when it opens the reader.
        intent.putExtra("isLongPress", true);
        reader = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = (WebView) reader.findViewById(R.id.web_read_layout);
        return reader;
    }

    @Test
    public void readerLoadsTheArticleWithTheCookieTitleAndProgress() {
        // Fixing ANDROID_ID makes the cookie value predictable. With a1b2c3, the cookie is
        // expected to hold a1b2c3!android!1.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        open(ART_URL);
        assertEquals(ART_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(AppUrl.DOMAN).contains("xz_qmw_appkey=a1b2c3!android!1"));
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "文章");
        assertEquals("文章", ((TextView) reader.findViewById(R.id.tv_tool_bar_title)).getText().toString());
        ProgressBar progress = (ProgressBar) reader.findViewById(R.id.pb_read_progress);
        // A progress below 100 is copied to the bar. At 100 the bar is hidden with INVISIBLE
        // rather than GONE.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsTheArticle() {
        open(ART_URL);
        // Navigating away first means the final URL check only passes if the refresh reloaded the
        // article. The refresh must also clear the WebView history.
        webView.loadUrl(AppUrl.HOST + "page/other");
        ((SmartRefreshLayout) reader.findViewById(R.id.srl_read_refresh_layout)).autoRefresh(0);
        for (int i = 0; i < 20; i++) {
            shadowOf(reader.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(ART_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
    }

    @Test
    public void backKeyAndButtonWalkTheWebHistoryThenFinish() {
        open(ART_URL);
        // Three history entries allow exactly two steps back. The back key goes from third to
        // second and the first toolbar click from second to the article, making 2 goBack calls.
        // The second click has no earlier entry left, so it finishes the activity.
        shadowOf(webView).pushEntryToHistory(ART_URL);
        shadowOf(webView).pushEntryToHistory(AppUrl.HOST + "page/second");
        shadowOf(webView).pushEntryToHistory(AppUrl.HOST + "page/third");
        // onKeyDown returning true shows that the back key was consumed by web navigation instead
        // of closing the reader.
        assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        reader.findViewById(R.id.image_tool_bar_menu1).performClick();
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertFalse(reader.isFinishing());
        reader.findViewById(R.id.image_tool_bar_menu1).performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void anEmptyUrlGetsAToast() throws Exception {
        // An empty art_url takes the error branch, and no page load is checked here.
        open("");
        waitForToast("获取文章url失败");
    }

    /** Long-presses the image at url, picks "保存" and returns the file that the toast names. */
    private File save(String url) throws Exception {
        // Resetting recorded toasts first lets the wait below see only the toast from this save.
        ShadowToast.reset();
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        // Item 0 of the long-press dialog is the save action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The saved file's path is recovered by stripping the fixed prefix of the success toast
        // text.
        return new File(ShadowToast.getTextOfLatestToast().replace("图片保存成功! \n保存路径: ", ""));
    }

    @Test
    public void longPressOnAnImageSavesIt() throws Exception {
        open(ART_URL);
        File first = save(AppUrl.HOST + "files/share.png");
        File second = save(AppUrl.HOST + "files/avatar.png");
        // Comparing byte lengths with the source files confirms the whole download was written.
        // The second file's parent directory shows that saved images land under ROOT_PATH in
        // ShareImage.
        assertEquals(new File("stubs/appserver/files/share.png").length(), first.length());
        assertEquals(new File("stubs/appserver/files/avatar.png").length(), second.length());
        assertEquals(new File(StoragePaths.ROOT_PATH + "ShareImage"), second.getParentFile());

        // An image URL the server cannot serve ends in the failure toast instead of a saved file.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, AppUrl.HOST + "files/none.png"));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast("分享图片获取失败!请在设置中打开读写SD卡权限");
    }
}
