/*
 * Shows two UpgradeFragment pages, built with arguments 0 and 1, in a ViewPager linked to a
 * TabLayout. It swaps ll_mode_1 and ll_mode_2 to match the selected page. Selected tab titles are
 * restyled bold at 16dp, and deselected ones normal at 14dp. The bottom buttons call into the
 * fragments: tv_submit calls submitApply on page 0, and tv_pay calls pay on page 1. setBtnText and
 * setBtnStatus are public so outside callers can update those buttons. The screen finishes on an
 * AnnualFeePaySuccess event.
 */
package com.ixtanex.kangarooread.upgrade.activity

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.upgrade.entity.UserApplyBean
import com.ixtanex.kangarooread.upgrade.fragment.UpgradeFragment
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import kotlinx.android.synthetic.main.activity_become_leader_v2.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 升级领读者
 */
class BecomeLeaderV2Activity : CommonActivity(), TabLayout.OnTabSelectedListener {
    /**
     * The order matters: setOnClick casts by index, treating 0 as the submit page and 1 as the pay
     * page.
     */
    private val mFragments = mutableListOf<Fragment>()

    override fun getLayoutId(): Int
        = R.layout.activity_become_leader_v2

    override fun getActionBarTitle(): String {
        return "成为领读者"
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFragments.add(UpgradeFragment.newInstance(0))
        mFragments.add(UpgradeFragment.newInstance(1))
        view_pager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, mFragments)

        tab_layout.setupWithViewPager(view_pager)
        // Set after setupWithViewPager, which builds the tabs from the adapter. Text set before
        // that call would be replaced.
        tab_layout.getTabAt(0)?.text = "实习领读者"
        tab_layout.getTabAt(1)?.text = "领读者"
        tab_layout.addOnTabSelectedListener(this)
        // The listener only reacts to later changes, so the first tab is styled here by hand.
        onTabSelected(tab_layout.getTabAt(0))
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Not called for the initial page, so the starting visibility of both bars comes from
            // the layout.
            override fun onPageSelected(position: Int) {
                ll_mode_1.visibility = if (position == 0) View.VISIBLE else View.GONE
                ll_mode_2.visibility = if (position == 1) View.VISIBLE else View.GONE
            }
        })

        setOnClick()
    }

    private fun setOnClick(){
        tv_pay.setOnClickListener {
            (mFragments[1] as UpgradeFragment).pay()
        }

        tv_submit.setOnClickListener {
            (mFragments[0] as UpgradeFragment).submitApply()
        }
    }

    fun setBtnText(str: String) {
        tv_pay.text = str
    }

    fun setBtnStatus(bean: UserApplyBean) {
        // A null status gets the gradient background and any non-null status gets the grey one.
        // The iv_internship image shows only when status equals 10.
        tv_submit.setBackgroundResource(if (bean.status == null) R.drawable.bg_e3af81_to_f8e1c3_22dp else R.drawable.bg_e9e9e9_20dp)
        tv_submit.text = bean.btnContent
        iv_internship.visibility = if (bean.status != null && bean.status == 10) View.VISIBLE else View.GONE
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab == null)
            return
        // toString drops earlier spans, so each call replaces the styling instead of stacking it.
        // The size flag true makes 16 a dp value.
        val title = tab.text.toString().trim()
        val spannableString = SpannableString(title)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(AbsoluteSizeSpan(16, true), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tab.text = spannableString
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if (tab == null)
            return
        // Mirrors onTabSelected and rebuilds plain text so the bold 16dp spans are removed.
        val title = tab.text.toString().trim()
        val spannableString = SpannableString(title)
        spannableString.setSpan(StyleSpan(Typeface.NORMAL), 0, title.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(AbsoluteSizeSpan(14, true), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tab.text = spannableString
    }

    /**
     * Closes this screen when AnnualFeePaySuccess is posted, because registerEventbus returns
     * true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAnnualFeePaySuccess(params: EventBusNotice.AnnualFeePaySuccess) {
        finish()
    }
}
