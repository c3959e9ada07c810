/*
 * Shows GetDynamicFragment and GetMemberFragment in a ViewPager linked to a TabLayout, and hands
 * each the same int "id" read from the intent. The activity is its own tab listener: the selected
 * tab's label is redrawn bold at 16dp, and the tab it leaves goes back to normal at 14dp. The
 * listener is registered after the tabs already exist, so onCreate calls onTabSelected directly to
 * give the first tab its selected style.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.member.fragment.GetDynamicFragment
import com.ixtanex.kangarooread.member.fragment.GetMemberFragment
import com.ixtanex.kangarooread.utils.AppUtil
import kotlinx.android.synthetic.main.activity_get_manager.*

class GetManagerActivity : SimpleActivity(), TabLayout.OnTabSelectedListener {

    // Falls back to 0 when the intent carries no "id" extra.
    private val id by lazy { intent.getIntExtra("id", 0) }

    private val mFragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtil.setViewMarginTop(rl_action_bar, BarUtils.getStatusBarHeight())
        iv_actionbar_back.setOnClickListener { finish() }
        val firstFragment = GetDynamicFragment()
        firstFragment.arguments = Bundle().apply { putInt("id", id) }
        mFragments.add(firstFragment)
        val secondFragment = GetMemberFragment()
        secondFragment.arguments = Bundle().apply { putInt("id", id) }
        mFragments.add(secondFragment)
        viewpager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, mFragments)
        tablayout.setupWithViewPager(viewpager)

        // Titles are set after setupWithViewPager, which rebuilds the tabs from the adapter and
        // would replace any earlier text; the indices follow the order of mFragments.
        tablayout.getTabAt(0)?.text = "动态"
        tablayout.getTabAt(1)?.text = "学员名单"

        tablayout.addOnTabSelectedListener(this)
        onTabSelected(tablayout.getTabAt(0))
    }

    override fun getLayoutId(): Int = R.layout.activity_get_manager

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.run {
            // toString drops the spans from the last restyle, so the new spans always cover the
            // whole plain text; the true flag makes the sizes dp rather than px.
            val text = text.toString().trim()
            val spanString = SpannableString(text)
            val styleSpan = StyleSpan(Typeface.NORMAL) //常规
            spanString.setSpan(styleSpan, 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spanString.setSpan(AbsoluteSizeSpan(14, true), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            this.text = spanString
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.run {
            val text = text.toString().trim()
            val spanString = SpannableString(text)
            val styleSpan = StyleSpan(Typeface.BOLD) //粗体
            spanString.setSpan(styleSpan, 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spanString.setSpan(AbsoluteSizeSpan(16, true), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            this.text = spanString
        }
    }

}
