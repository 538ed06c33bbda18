/*
 * Exercises the fragment behind the wd tab of MainActivity. The tests cover its WebView's loaded
 * URL, cookie, title and pull-to-refresh, the cancel action on its JS bridge, and its public
 * picture and sharing helpers. Every test starts through myPage, which logs in, opens the main
 * screen, switches to the tab and returns the fragment. myPage also keeps the activity in the main
 * field for the later looper, started-intent and finishing checks.
 */
package com.zenreren.qmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenreren.qmw.activity.fragment.WDFragment;
import com.zenreren.qmw.activity.login.LoginActivity;
import com.zenreren.qmw.activity.main.MainActivity;
import com.zenreren.qmw.net.AppUrl;
import com.zenreren.qmw.util.PrefUtil;
import com.zenreren.qmw.util.StoragePaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

public class MyPageTest extends AppTest {

    private MainActivity main;

    /**
     * The tab click leaves pending work on the main looper. Idling the looper runs that work
     * before the fragment is looked up by the wd tag.
     */
    private WDFragment myPage() {
        login("zhangsan");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_wd).performClick();
        shadowOf(main.getMainLooper()).idle();
        return (WDFragment) main.getSupportFragmentManager().findFragmentByTag("wd");
    }

    @Test
    public void myPageLoadsItsUrlWithTheCookieTitleAndRefresh() {
        WDFragment page = myPage();
        assertEquals(AppUrl.WD_URL, shadowOf(page.webView).getLastLoadedUrl());
        // Only the cookie name is checked here, not its value.
        assertTrue(CookieManager.getInstance().getCookie(AppUrl.DOMAN).contains("xz_qmw_appkey="));
        shadowOf(page.webView).getWebChromeClient().onReceivedTitle(page.webView, "我的收益");
        assertEquals("我的收益", ((TextView) page.getView().findViewById(R.id.tv_tool_bar_title)).getText().toString());

        // Navigating to another page first gives the refresh something to undo. The later
        // assertion then proves that the refresh loaded WD_URL again.
        page.webView.loadUrl(AppUrl.HOST + "page/other");
        ((SmartRefreshLayout) page.getView().findViewById(R.id.srl_wd_refresh_layout)).autoRefresh(0);
        // Twenty idle steps of 100 ms advance the looper clock by two seconds. This gives the
        // refresh layout's delayed callbacks time to run.
        for (int i = 0; i < 20; i++) {
            shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(AppUrl.WD_URL, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void aMissingUrlGetsAToast() throws Exception {
        myPage();
        // A second WDFragment, created with the bare constructor and committed synchronously, is
        // expected to have no URL to load and to raise the toast.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fl_main_content, new WDFragment()).commitNow();
        waitForToast("我的-获取url失败");
    }

    @Test
    public void cancelLogsOut() throws Exception {
        WDFragment page = myPage();
        Context app = RuntimeEnvironment.getApplication();
        // Seeds a token and a user.db file in the private database directory so that cancel has
        // something to clear. createNewFile returning true also proves the file did not exist
        // beforehand.
        PrefUtil.putString(app, "phone_token", "t");
        File stored = new File(app.getDir("database", Context.MODE_PRIVATE), "user.db");
        assertTrue(stored.createNewFile());
        call(shadowOf(page.webView).getJavascriptInterface("mobile"), "cancel");
        // Each key is read with the default unset. An empty string coming back therefore means the
        // key is stored as empty rather than removed, even for keys this test never set.
        for (String key : new String[]{"username", "password", "phone_token", "bottomMenuData", "bottomVersion"}) {
            assertEquals("", PrefUtil.getString(app, key, "unset"));
        }
        assertFalse(stored.exists());
        // Besides clearing data, cancel routes to LoginActivity and finishes the main screen.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void publicHelpersFetchSaveAndShareToTheTimeline() throws Exception {
        WDFragment page = myPage();
        // getHttpBitmap downloads the avatar over HTTP from the app server, and 64 is the width of
        // the image file it returns.
        Bitmap bitmap = page.getHttpBitmap(AppUrl.HOST + "files/avatar.png");
        assertEquals(64, bitmap.getWidth());
        assertNull(page.savePicture(bitmap));    // /mnt/sdcard can't be written here

        // Without the target package installed, sharing stops at a toast. After install, the same
        // call starts the timeline screen with ACTION_SEND_MULTIPLE, the description extra, and
        // one URI per path in the order given.
        page.shareToFriendsCircle(main, "看文章", "/a.jpg");
        waitForToast("请先安装微信客户端");
        install("com.tencent.mm");
        page.shareToFriendsCircle(main, "看文章", StoragePaths.ROOT_PATH + "a.jpg", StoragePaths.ROOT_PATH + "b.jpg");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", intent.getComponent().getClassName());
        assertEquals("看文章", intent.getStringExtra("Kdescription"));
        ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals("com.zenreren.qmw.fileprovider", streams.get(1).getAuthority());

        // A path under the external storage root is also turned into a content URI with the app's
        // file provider authority.
        page.shareToFriendsCircle(main, "好文", new File(Environment.getExternalStorageDirectory(), "car.jpg").getPath());
        Uri root = nextStarted().<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content", root.getScheme());
        assertEquals("com.zenreren.qmw.fileprovider", root.getAuthority());
    }
}
