/*
 * Pages a fixed list of fragments by index; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
 * page on screen is resumed, the others stay started.
 */
package com.ixtanex.kangarooread.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class BaseFragmentPagerAdapter (fm: FragmentManager, var mFragments: List<Fragment>) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(pos: Int): Fragment {
        return mFragments[pos]
    }

    override fun getCount(): Int {
        return mFragments.size
    }
}
