/*
 * Shows the user's collections as two swipeable tabs. onCreate fills the fragment list with the
 * book and creator collection fragments and hands it, with the titles "绘本" and "文章", to a pager
 * adapter. It then links the TabLayout to the ViewPager so tabs and pages stay in step. The other
 * overrides set up the CommonActivity base: an immersive layout, a transparent action bar with a
 * back button, and no EventBus registration.
 */
package com.ixtanex.kangarooread.collect.activity

import android.graphics.Color
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseTabFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.collect.fragment.MyBookCollectionFragment
import com.ixtanex.kangarooread.collect.fragment.MyCreatorCollectionFragment

/**
 * 我的收藏: collected books on the first tab, collected creator posts on the second.
 */
class MyCollectionActivity : CommonActivity() {

    /**
     * Order matters: index 0 is paired with the first tab title and index 1 with the second.
     */
    private val mFragments: MutableList<Fragment> = mutableListOf()

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    override fun getActionBarTitle(): String = "我的收藏"

    override fun getLayoutId(): Int = R.layout.activity_my_collection

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFragments.add(MyBookCollectionFragment.newInstance())
        mFragments.add(MyCreatorCollectionFragment.newInstance())
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        // Titles are matched to fragments by position, so the list sizes must agree.
        viewPager.adapter = BaseTabFragmentPagerAdapter(supportFragmentManager, mFragments, mutableListOf("绘本", "文章"))
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
    }
}
