/*
 * Calls each JS bridge method on both pages that expose it, so every behaviour is checked once
 * through the reader and once through the wd tab. Server settings written with config decide
 * whether share shows a four-item board, a two-item board, the browser, or ShareActivity. install
 * adds target packages so the paths that start other apps can be reached. pick and startedFor step
 * through dialogs and started intents. main keeps the MainActivity controller so that tab jumps
 * can be delivered back to it as a new intent.
 */
package com.zenreren.qmw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.zenreren.qmw.net.AppUrl;
import com.zenreren.qmw.activity.fragment.WDFragment;
import com.zenreren.qmw.activity.main.MainActivity;
import com.zenreren.qmw.activity.web.WebViewActivity;
import com.zenreren.qmw.share.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The JS bridge "mobile" of the reader and of My page, called as a page calls it.
 */
public class ShareTest extends AppTest {

    private final String URL = AppUrl.HOST + "page/art101";
    private final String IMAGE = AppUrl.HOST + "files/share.png";

    /**
     * Set only by myPage. pagesJumpToTheMainTabs feeds the intents it sees back into this
     * controller through newIntent.
     */
    private ActivityController<MainActivity> main;

    /**
     * The reader is opened without isLongPress because only its bridge object is needed.
     */
    private Object reader() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("art_url", URL);
        WebViewActivity reader = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return shadowOf((WebView) reader.findViewById(R.id.web_read_layout)).getJavascriptInterface("mobile");
    }

    private Object myPage() {
        login("zhangsan");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tv_tab_wd).performClick();
        shadowOf(main.get().getMainLooper()).idle();
        return shadowOf(((WDFragment) main.get().getSupportFragmentManager().findFragmentByTag("wd")).webView).getJavascriptInterface("mobile");
    }

    /**
     * Builds both bridges once, before a test's loops, so each test checks the same two objects
     * across all its rounds. It also leaves main set for later use.
     */
    private Object[] pages() {
        return new Object[]{reader(), myPage()};
    }

    /**
     * Clicks an item in the most recent dialog, then idles the main looper so the click's handler
     * has run before the next assertion.
     */
    private static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
    }

    /**
     * Polls nextStarted until an intent appears, because some shares start their activity only
     * after background work. The one-element array carries the value out of the lambda, which
     * cannot assign a local variable.
     */
    private static Intent startedFor(String className) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(className, started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void shareByTheServerConfigOffersTheBoardAndSendsToWeChatOrQQ() throws Exception {
        // With the default config the board has four items. Without the target packages, item 0
        // ends in the install toast and item 2 ends in the share-failed toast.
        Object[] pages = pages();
        for (Object page : pages) {
            call(page, "share", "标题", "内容", IMAGE, URL);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertArrayEquals(new CharSequence[]{"微信", "朋友圈", "QQ", "QQ空间"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
            pick(0);
            waitForToast("请先安装微信客户端");
            pick(2);
            waitForToast("分享失败啦");
        }
        // Once both packages are installed, item 0 sends the title followed by the URL as text.
        // Item 1 sends a content-scheme image stream to the timeline screen. Item 2 starts the
        // second package and then reports success.
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        for (Object page : pages) {
            call(page, "share", "标题", "内容", IMAGE, URL);
            pick(0);
            Intent intent = startedFor("com.tencent.mm.ui.tools.ShareImgUI");
            assertEquals("标题" + URL, intent.getStringExtra(Intent.EXTRA_TEXT));
            pick(1);
            intent = startedFor("com.tencent.mm.ui.tools.ShareToTimeLineUI");
            assertEquals("content", ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
            pick(2);
            assertEquals("com.tencent.mobileqq", nextStarted().getPackage());
            waitForToast("分享成功啦");
        }
    }

    @Test
    public void shareCodeOneAndOpenGoToTheBrowser() throws Exception {
        // shareCode 1 skips the board and opens the share URL with ACTION_VIEW. The open method
        // does the same for whatever URL it is given.
        config("config", "{shareCode:'1'}");
        for (Object page : pages()) {
            call(page, "share", "标题", "内容", IMAGE, URL);
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(URL), intent.getData());
            call(page, "open", AppUrl.HOST + "page/st");
            assertEquals(Uri.parse(AppUrl.HOST + "page/st"), nextStarted().getData());
        }
    }

    @Test
    public void shareCodeTwoOffersQQAndQZone() throws Exception {
        config("config", "{shareCode:'2'}");
        for (Object page : pages()) {
            // With shareCode 2 the board keeps only the last two entries of the default board.
            // Cancelling the dialog reports the cancel toast.
            call(page, "share", "标题", "内容", IMAGE, URL, "1");
            assertArrayEquals(new CharSequence[]{"QQ", "QQ空间"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
            ShadowAlertDialog.getLatestAlertDialog().cancel();
            waitForToast("分享取消了");
        }
    }

    @Test
    public void articleModelTwoStartsShareActivityAndAnEmptyShareSettingTheBoard() throws Exception {
        for (Object page : pages()) {
            // With the last argument 2, the share goes to ShareActivity, and url, title and the
            // wxurl value are passed through as extras.
            call(page, "share", "标题", "内容", IMAGE, URL, "wx", "2");
            Intent intent = startedFor(ShareActivity.class.getName());
            assertEquals(URL, intent.getStringExtra("url"));
            assertEquals("标题", intent.getStringExtra("title"));
            assertEquals("wx", intent.getStringExtra("wxurl"));
        }
        // After shareConfig gets an empty shareSetting, the same arguments bring back the
        // four-item board instead of ShareActivity.
        config("shareConfig", "{shareSetting:''}");
        for (Object page : pages()) {
            call(page, "share", "标题", "内容", IMAGE, URL, "wx", "2");
            assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        }
    }

    @Test
    public void whenShareActivityCannotStartTheHelperIsRemovedOrAsked() throws Exception {
        // shareCode 3 relies on starting ShareActivity. Disabling that component with activity
        // checks turned on makes the start fail. When the helper package is both configured and
        // installed, the toast asks for a reinstall. When shareAppPackages is absent, the toast
        // asks for an install.
        config("config", "{shareCode:'3', shareAppPackages:'com.zenreren.sharehelper'}");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RuntimeEnvironment.getApplication().getPackageManager().setComponentEnabledSetting(
                new ComponentName(RuntimeEnvironment.getApplication(), ShareActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        install("com.zenreren.sharehelper");
        for (Object page : pages()) {
            call(page, "share", "标题", "内容", IMAGE, URL);
            waitForToast("分享助手失效，请卸载分享助手重新安装");
        }
        config("config", "{shareCode:'3'}");
        for (Object page : pages()) {
            call(page, "share", "标题", "内容", IMAGE, URL);
            waitForToast("分享失败，请安装分享助手");
        }
    }

    @Test
    public void shareImageDownloadsTheImageForWeChatAndTheTimeline() throws Exception {
        install("com.tencent.mm");
        for (Object page : pages()) {
            // shareImage shows a loading toast while it downloads the image and then offers the
            // board. Both choices carry the downloaded image: item 0 as a content URI, and item 1
            // with the title plus URL as description.
            call(page, "shareImage", "标题", "内容", IMAGE, URL, "wx", "1");
            waitForToast("数据获取中，请稍后...");
            pick(0);
            Intent intent = startedFor("com.tencent.mm.ui.tools.ShareImgUI");
            assertEquals("content", ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
            pick(1);
            assertEquals("标题" + URL, startedFor("com.tencent.mm.ui.tools.ShareToTimeLineUI").getStringExtra("Kdescription"));

            // The last argument picks the target directly, with no board: wx opens the image
            // screen and circle opens the timeline screen.
            call(page, "shareImageWXOrWEIXIN_CIRCLE", "标题", "内容", IMAGE, URL, "wx", "1", "wx");
            startedFor("com.tencent.mm.ui.tools.ShareImgUI");
            call(page, "shareImageWXOrWEIXIN_CIRCLE", "标题", "内容", IMAGE, URL, "wx", "1", "circle");
            startedFor("com.tencent.mm.ui.tools.ShareToTimeLineUI");

            // shareImageWx takes only the image URL and shares the image through the app's file
            // provider authority.
            call(page, "shareImageWx", IMAGE);
            intent = startedFor("com.tencent.mm.ui.tools.ShareImgUI");
            assertEquals("com.zenreren.qmw.fileprovider", ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        }
    }

    @Test
    public void pagesJumpToTheMainTabs() throws Exception {
        for (Object page : pages()) {
            // Each bridge method starts MainActivity with a tab extra naming a fragment tag.
            // Delivering that intent to the existing main activity must make that tag's fragment
            // visible.
            String[][] jumps = {{"startZQShareArtical", "zq"}, {"toSTFragment", "st"}, {"toTXFragment", "tx"}};
            for (String[] jump : jumps) {
                call(page, jump[0]);
                Intent intent = startedFor(MainActivity.class.getName());
                assertEquals(jump[1], intent.getStringExtra("tab"));
                // newIntent uses the controller that myPage stored, so these jumps depend on pages
                // having been called first.
                main.newIntent(intent);
                shadowOf(main.get().getMainLooper()).idle();
                assertTrue(main.get().getSupportFragmentManager().findFragmentByTag(jump[1]).isVisible());
            }
        }
    }

    @Test
    public void shareActivityHandsTheArticleToWeChat() throws Exception {
        // ShareActivity finishes immediately in both runs. The first run only shows the install
        // toast because the target package is missing. The second run hands the title plus URL to
        // the image share screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("title", "标题").putExtra("url", URL);
        assertTrue(Robolectric.buildActivity(ShareActivity.class, intent).setup().get().isFinishing());
        waitForToast("请先安装微信客户端");
        install("com.tencent.mm");
        assertTrue(Robolectric.buildActivity(ShareActivity.class, intent).setup().get().isFinishing());
        assertEquals("标题" + URL, startedFor("com.tencent.mm.ui.tools.ShareImgUI").getStringExtra(Intent.EXTRA_TEXT));
    }
}
