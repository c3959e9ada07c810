/*
 * Shows a two-tab member management screen, each tab backed by a VipManagerFragment built with a
 * different type number. onCreate links the pager and the tab strip, sets the tab titles and
 * registers this activity as the tab listener. The listener callbacks rebuild a tab's title as
 * plain or bold text, so the selected tab is always the bold one.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.member.fragment.VipManagerFragment

class VipManagerActivity : CommonActivity(), TabLayout.OnTabSelectedListener {
    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "会员管理"
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip_manager
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }


    /**
     * Built in onCreate in tab order: index 0 holds type 1 and index 1 holds type 2.
     */
    private val mFragments: MutableList<Fragment> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mFragments.add(VipManagerFragment(1))
        mFragments.add(VipManagerFragment(2))

        findViewById<ViewPager>(R.id.view_pager).adapter = BaseFragmentPagerAdapter(supportFragmentManager, mFragments)
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        // Titles are set after setupWithViewPager, because that call rebuilds the tabs from the
        // pager adapter and would replace any text set before it.
        findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)?.text = "已付费会员"
        findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)?.text = "未付费已锁粉用户"

        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(this)
        // The listener is added after the first tab is already selected, so it is called by hand
        // here to make the starting tab bold.
        onTabSelected(findViewById<TabLayout>(R.id.tab_layout).getTabAt(0))
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    /**
     * The old style span is dropped by building a new SpannableString from the trimmed plain text,
     * here with NORMAL style.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if (tab != null) {
            val text = tab.text.toString().trim()
            val unSpan = SpannableString(text)
            unSpan.setSpan(StyleSpan(Typeface.NORMAL), 0, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tab.text = unSpan
        }
    }

    /**
     * Same rebuild as onTabUnselected, with BOLD style covering the whole title.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab != null) {
            val text = tab.text.toString().trim()
            val selSpan = SpannableString(text)
            selSpan.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tab.text = selSpan
        }
    }
}
