/*
 * Pages a fixed list of fragments and takes each tab title from tabTitles at the same index.
 * tabTitles therefore needs at least as many entries as mFragments, or getPageTitle throws.
 */
package com.ixtanex.kangarooread.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class BaseTabFragmentPagerAdapter (fm: FragmentManager, var mFragments: List<Fragment>, var tabTitles: MutableList<String>) : FragmentStatePagerAdapter(fm) {

    override fun getItem(pos: Int): Fragment {
        return mFragments[pos]
    }

    override fun getCount(): Int {
        return mFragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitles[position]
    }
}
