/*
 * Tests the zq tab of MainActivity: the user header filled from the server, the channel pager and
 * its article lists, the channel popup, opening an article, and tab switching. start logs in as a
 * given user and keeps the activity in main. zq, text, pager and page look up the fragment's
 * current view on every call, so they keep working after the view is recreated. pager and page
 * wait for their adapters because channels and articles arrive asynchronously.
 */
package com.zenreren.qmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenreren.qmw.net.AppUrl;
import com.zenreren.qmw.activity.main.MainActivity;
import com.zenreren.qmw.activity.web.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

public class ZQTest extends AppTest {

    private MainActivity main;

    private MainActivity start(String user) {
        login(user);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    private View zq() {
        return main.getSupportFragmentManager().findFragmentByTag("zq").getView();
    }

    private String text(int id) {
        return ((TextView) zq().findViewById(id)).getText().toString();
    }

    private ViewPager pager() throws Exception {
        final ViewPager pager = (ViewPager) zq().findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        return pager;
    }

    private ListView page(int index) throws Exception {
        // The page's list has no adapter until its articles have loaded, so this waits for the
        // adapter before returning the list.
        final View page = ((android.support.v4.app.FragmentPagerAdapter) pager().getAdapter()).getItem(index).getView();
        waitFor(() -> ((ListView) page.findViewById(R.id.lv_art_list)).getAdapter() != null);
        return (ListView) page.findViewById(R.id.lv_art_list);
    }

    private void loadHeader() throws Exception {
        // Advancing the looper by one second runs delayed work, then the header is polled until
        // the user name text is filled in.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> text(R.id.tv_user_name).length() > 0);
    }

    @Test
    public void headerShowsTheStoredUser() throws Exception {
        start("zhangsan");
        loadHeader();
        assertEquals("张三", text(R.id.tv_user_name));
        assertEquals("编号 : 100086", text(R.id.tv_user_code));
        assertEquals("1.25", text(R.id.tv_user_today_money));
        assertEquals("36.80", text(R.id.tv_user_account_balance));
        assertEquals("3", text(R.id.tv_user_apprentice_num));
        assertEquals("1", text(R.id.tv_user_today_apprentice_num));
        final ImageView avatar = (ImageView) zq().findViewById(R.id.image_user_header);
        // The avatar arrives separately from the text fields. The wait ends once it is shown as a
        // rounded bitmap drawable.
        waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDrawable);
    }

    @Test
    public void anUnknownUserGetsTheServerMessage() throws Exception {
        start("nobody");
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A user the server does not know gets a toast that combines a fixed prefix with the
        // server's message.
        waitForToast("获取用户信息失败 用户不存在");
    }

    @Test
    public void channelsBecomePagesAndDisplayindexSelectsOne() throws Exception {
        start("zhangsan");
        // Five channels give five pages. For this user the displayindex selects index 1, and that
        // page lists three articles.
        assertEquals(5, pager().getAdapter().getCount());
        assertEquals("养生", pager().getAdapter().getPageTitle(1));
        assertEquals(1, pager().getCurrentItem());
        assertEquals(3, page(1).getCount());
    }

    @Test
    public void aViewCreatedAgainResumesWithOneTabPerChannel() throws Exception {
        start("zhangsan");
        pager();
        Fragment zq = main.getSupportFragmentManager().findFragmentByTag("zq");
        // Detaching and reattaching with commitNow destroys and recreates the fragment's view.
        // Finding only one tab with the searched text shows that the indicator was not filled
        // twice.
        main.getSupportFragmentManager().beginTransaction().detach(zq).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(zq).commitNow();
        assertEquals(5, pager().getAdapter().getCount());
        ArrayList<View> tabs = new ArrayList<>();
        zq().findViewById(R.id.magic_indicator).findViewsWithText(tabs, "推荐", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, tabs.size());
        loadHeader();
    }

    @Test
    public void displayindexMinusOneLeavesTheFirstPage() throws Exception {
        start("lisi");
        // This user's displayindex is -1, which leaves the pager on index 0.
        assertEquals(0, pager().getCurrentItem());
    }

    @Test
    public void anArticleTapOpensTheReader() throws Exception {
        start("zhangsan");
        ListView list = page(1);
        // Position 2 on page 1 is the third article. Its URL reaches the reader as art_url, with
        // isLongPress true.
        list.performItemClick(null, 2, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AppUrl.HOST + "page/art203", intent.getStringExtra("art_url"));
        assertTrue(intent.getBooleanExtra("isLongPress", false));
    }

    @Test
    public void aChannelPickMovesThePager() throws Exception {
        start("zhangsan");
        pager();
        zq().findViewById(R.id.image_pop_select_art_channel).performClick();
        // The popup is found through the application shadow and its grid fills after idling.
        // Clicking the fourth cell moves the pager to index 3 and dismisses the popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView grid = (RecyclerView) popup.getContentView().findViewById(R.id.rv_pop_listview);
        shadowOf(main.getMainLooper()).idle();
        assertEquals(5, grid.getChildCount());
        grid.getChildAt(3).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(3, pager().getCurrentItem());
        assertFalse(popup.isShowing());
    }

    @Test
    public void thePopupBeforeChannelsGetsAToast() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the channels never load, so opening the popup hits the
        // missing-channels toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        start("zhangsan");
        zq().findViewById(R.id.image_pop_select_art_channel).performClick();
        waitForToast("获取文章分类失败");
    }

    @Test
    public void tabsSwitchAndTappingZqAgainRefreshes() throws Exception {
        start("zhangsan");
        loadHeader();
        ListView list = page(1);
        // The current adapter is kept so the end of the test can prove that tapping the selected
        // tab again replaced it.
        Object articles = list.getAdapter();

        main.findViewById(R.id.tv_tab_st).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.tv_tab_st).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("st").isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("zq").isHidden());
        main.findViewById(R.id.tv_tab_zq).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("zq").isVisible());

        ((TextView) zq().findViewById(R.id.tv_user_name)).setText("");
        main.findViewById(R.id.tv_tab_zq).performClick();
        waitFor(() -> text(R.id.tv_user_name).equals("张三") && list.getAdapter() != articles);
    }
}
