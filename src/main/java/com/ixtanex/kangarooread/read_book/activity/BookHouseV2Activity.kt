/*
 * Shows the user's book shelves as a two-page pager with tabs, read books first and the wish list
 * second, under a transparent action bar. onCreate builds both fragments, hands them to the pager
 * adapter with titles in the same order, links the tab strip to the pager, and then opens the page
 * named by the INDEX extra.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.graphics.Color
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseTabFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.read_book.fragment.BookHouseFragment
import com.ixtanex.kangarooread.read_book.fragment.WishListFragment

/**
 * 我的书房: books already read (tab 0) and the wish list (tab 1); the "INDEX" extra picks the
 * tab shown first.
 */
class BookHouseV2Activity : CommonActivity() {

    /**
     * Pages in tab order; the titles list passed to the adapter in onCreate must keep the same
     * order.
     */
    private val mFragments: MutableList<Fragment> = mutableListOf()

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    override fun getActionBarTitle(): String = "我的书房"

    override fun getLayoutId(): Int = R.layout.activity_book_house_v2

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // BookHouseFragment reads INDEX 0 as the read-books shelf.
        mFragments.add(BookHouseFragment().apply { arguments = Bundle().apply { putInt("INDEX", 0) } })
        mFragments.add(WishListFragment.newInstance())
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = BaseTabFragmentPagerAdapter(supportFragmentManager, mFragments, mutableListOf("读过", "心愿单"))
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
        // Set only after the adapter exists. A missing extra gives 0, the read tab, and ViewPager
        // clamps a larger value to its last page, so 5 opens the wish list.
        viewPager.currentItem = intent.getIntExtra("INDEX", 0)
    }
}
