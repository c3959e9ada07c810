/*
 * Feeds a ViewPager a fixed list of fragments, with optional tab titles matched to the pages by
 * index.
 */
package com.ixtanex.kangarooread.base.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;
    private List<String> mTitles;

    public TabViewPagerAdapter(FragmentManager fm, List<Fragment> mFragments) {
        super(fm);
        this.mFragments = mFragments;
    }

    public TabViewPagerAdapter(FragmentManager fragmentManager, List<Fragment> mFragments, List<String> mTitles) {
        super(fragmentManager);
        this.mFragments = mFragments;
        this.mTitles = mTitles;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With the two-argument constructor every title is empty; with a titles list, it must hold
        // at least as many entries as there are fragments, or get throws for the missing
        // positions.
        return mTitles == null ? "" : mTitles.get(position);
    }

    @Override
    public Fragment getItem(int i) {
        return mFragments.get(i);
    }
}
