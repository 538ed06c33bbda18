/*
 * Feeds a ViewPager with prebuilt channel fragments and takes each tab's title from the matching
 * channel entry.
 */
package com.zenreren.qmw.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenreren.qmw.net.response.ArtTypeResponse;

import java.util.List;

/**
 * 文章频道的ViewPager适配器, 第i页就是传入的第i个Fragment
 */
public class ChannelPagerAdapter extends FragmentPagerAdapter {

    /**
     * fragments and channels are parallel lists: position i must be the same channel in both, and
     * channels must be at least as long as fragments, because getCount counts only fragments.
     */
    private final List<Fragment> fragments;
    private final List<ArtTypeResponse.DatasBean> channels;

    public ChannelPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<ArtTypeResponse.DatasBean> channels) {
        super(fm);
        this.fragments = fragments;
        this.channels = channels;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).getArt_typename();
    }
}
