/*
 * Hosts the four bottom tabs, each a fragment kept in the FragmentManager under its tab name, and
 * sends the user to LoginActivity when no name is stored. The tab to show comes from the intent's
 * "tab" extra, both at start and on a new intent such as ShareLauncher sends. A tab's fragment is
 * added the first time it is shown and afterwards only shown or hidden, so each page keeps its
 * state.
 */
package com.zenreren.qmw.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenreren.qmw.R;
import com.zenreren.qmw.activity.fragment.WDFragment;
import com.zenreren.qmw.activity.fragment.ZQFragment;
import com.zenreren.qmw.activity.login.LoginActivity;
import com.zenreren.qmw.base.BaseActivity;
import com.zenreren.qmw.net.AppUrl;
import com.zenreren.qmw.util.PrefUtil;
import com.zenreren.qmw.util.StringUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 主页面: 底部标签 赚钱(zq) 收徒(st) 提现(tx) 我的(wd); intent的"tab"选中对应标签
 */
public class MainActivity extends BaseActivity {

    /**
     * TABS and TAB_IDS are parallel lists: index i names both the fragment tag and the bottom view
     * of one tab, so their order must stay the same.
     */
    private static final List<String> TABS = Arrays.asList("zq", "st", "tx", "wd");
    private static final int[] TAB_IDS = {R.id.tv_tab_zq, R.id.tv_tab_st, R.id.tv_tab_tx, R.id.tv_tab_wd};

    /**
     * -1 until the first showTab, so no tab counts as current before then.
     */
    private int currentTab = -1;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // The redirect comes before any listener or fragment is set up, and finish plus return
        // skip the rest of initView.
        if (StringUtils.isEmpty(PrefUtil.getString(this, "username", ""))) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        selectTab(getIntent().getStringExtra("tab"));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectTab(intent.getStringExtra("tab"));
    }

    @Override
    protected void onClickView(View view) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == view.getId()) {
                // Tapping the zq tab while it is already showing refreshes its content instead of
                // switching tabs.
                if (i == 0 && currentTab == 0) {
                    ((ZQFragment) getSupportFragmentManager().findFragmentByTag("zq")).refreshSelectedFragment();
                } else {
                    showTab(i);
                }
            }
        }
    }

    private void selectTab(String tab) {
        // A missing or unknown tab gives indexOf -1, which max turns into 0, so null or "abc" both
        // open zq.
        showTab(Math.max(TABS.indexOf(tab), 0));
    }

    private void showTab(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TABS.size(); i++) {
            Fragment fragment = manager.findFragmentByTag(TABS.get(i));
            if (i == index && fragment == null) {
                transaction.add(R.id.fl_main_content, createFragment(i), TABS.get(i));
            } else if (i == index) {
                transaction.show(fragment);
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
        currentTab = index;
    }

    private Fragment createFragment(int index) {
        if (index == 0) {
            return new ZQFragment();
        }
        // Slot 0 is null because index 0 has already returned a ZQFragment; tabs 1 to 3 are
        // WDFragments that differ only in the wd_url they receive.
        String[] urls = {null, AppUrl.ST_URL, AppUrl.TX_URL, AppUrl.WD_URL};
        Bundle bundle = new Bundle();
        bundle.putString("wd_url", urls[index]);
        WDFragment fragment = new WDFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
