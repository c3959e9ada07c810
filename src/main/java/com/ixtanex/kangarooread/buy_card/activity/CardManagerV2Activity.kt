/*
 * Hosts two fragment pages in a ViewPager driven by a TabLayout and restyles the tab titles so the
 * selected one is bold at 16dp and the others normal at 14dp. onCreate runs in a fixed order. It
 * builds the fragment list and adapter, then links the tabs, then writes the tab titles, and only
 * after that registers the selection listener. Because the listener is attached after the first
 * tab is already selected, onCreate calls onTabSelected itself so tab 0 starts out styled.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.buy_card.fragment.CardBagListFragment
import com.ixtanex.kangarooread.buy_card.fragment.SendCardDetailFragment
import com.ixtanex.kangarooread.utils.AppUtil

class CardManagerV2Activity : SimpleActivity(), TabLayout.OnTabSelectedListener {
    private val mFragments = mutableListOf<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<AppCompatImageView>(R.id.iv_actionbar_back).setOnClickListener {
            finish()
        }

        // Pushes the action bar down by the status bar height so it sits below the status bar
        // instead of under it.
        AppUtil.setViewMarginTop(findViewById<RelativeLayout>(R.id.rl_action_bar), BarUtils.getStatusBarHeight())


        // The order of this list fixes page order, so index 0 and 1 must match the titles set on
        // tabs 0 and 1 below.
        mFragments.add(CardBagListFragment())
        mFragments.add(SendCardDetailFragment())
        findViewById<ViewPager>(R.id.viewpager).adapter = BaseFragmentPagerAdapter(
            supportFragmentManager,
            mFragments
        )

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom titles have to be
        // set after this call or they would be replaced.
        findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))

        findViewById<TabLayout>(R.id.tablayout).getTabAt(0)?.text = "卡包"
        findViewById<TabLayout>(R.id.tablayout).getTabAt(1)?.text = "出卡明细"

        findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(this)
        // The first tab was selected before the listener existed, so this call applies the
        // selected style to it by hand.
        onTabSelected(findViewById<TabLayout>(R.id.tablayout).getTabAt(0))
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * The current text is turned into a plain trimmed string first, which drops any spans left
     * from an earlier selection. The new spans then cover the whole title, for example 0 to 2 for
     * a two-character title.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.let {
            val trim = it.text.toString().trim()
            val string = SpannableString(trim)
            string.setSpan(StyleSpan(Typeface.NORMAL), 0, trim.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            string.setSpan(AbsoluteSizeSpan(14, true), 0, trim.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.text = string
        }
    }

    /**
     * Mirrors onTabUnselected but uses BOLD and 16. The true flag on AbsoluteSizeSpan makes the
     * size dp, not pixels.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            val trim = it.text.toString().trim()
            val string = SpannableString(trim)
            string.setSpan(StyleSpan(Typeface.BOLD), 0, trim.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            string.setSpan(AbsoluteSizeSpan(16, true), 0, trim.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.text = string
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_card_manager_v2

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }

}
