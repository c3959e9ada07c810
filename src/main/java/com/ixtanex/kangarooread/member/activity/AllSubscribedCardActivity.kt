/*
 * Shows the user's subscription cards in two tabs, available and used, each titled with a count
 * from the card service. Every resume sends the request. The first successful response builds the
 * pager, its two fragments and the titles. Later responses only rewrite the titles, restyle the
 * current tab and refresh both fragments. Tab styling works by replacing each tab's text with a
 * spanned copy: bold 16dp when selected, plain 14dp otherwise.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.member.entity.MyCardBean
import com.ixtanex.kangarooread.member.fragment.UnusedCardFragment
import com.ixtanex.kangarooread.member.fragment.UsedCardFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import kotlinx.android.synthetic.main.activity_all_subscribed_card.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AllSubscribedCardActivity : CommonActivity(), TabLayout.OnTabSelectedListener {

    /**
     * Pages in fixed order, index 0 the unused-card fragment and index 1 the used-card fragment.
     * update casts by these positions, and while the list is empty init has not run.
     */
    private val mFragments: MutableList<Fragment> = ArrayList()

    override fun onResume() {
        super.onResume()
        getMyCardService()
    }

    /**
     * Runs only on the first successful response. The listener is added after the tabs exist, so
     * the first tab's selected style is applied by calling onTabSelected directly.
     */
    private fun init(usedCount: Int, unUseCount: Int) {
        mFragments.add(UnusedCardFragment())
        mFragments.add(UsedCardFragment())

        viewpager.adapter = BaseFragmentPagerAdapter(supportFragmentManager,mFragments)
        tablayout.setupWithViewPager(viewpager)
        updateTitles(usedCount,unUseCount)
        tablayout.addOnTabSelectedListener(this)
        onTabSelected(tablayout.getTabAt(0))
    }

    private fun updateTitles(usedCount: Int, unUseCount: Int) {
        // The parameters cross over: usedCount 2 and unUseCount 5 give 可用(5) on tab 0 and 已使用(2)
        // on tab 1. Setting plain strings drops any earlier spans.
        tablayout.getTabAt(0)?.text = "可用(" + unUseCount + ")"
        tablayout.getTabAt(1)?.text = "已使用(" + usedCount + ")"
    }

    private fun update(usedCount: Int, unUseCount: Int) {
        updateTitles(usedCount, unUseCount)
        // Rewriting the titles removed the bold span, so the tab matching the pager's current page
        // is styled again.
        onTabSelected(tablayout.getTabAt(viewpager.currentItem))
        (mFragments[0] as UnusedCardFragment).refresh()
        (mFragments[1] as UsedCardFragment).refresh()
    }

    private fun getMyCardService() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.MY_CARD_SERVICE,
                object : RequestHelper.OnDataBack<MyCardBean> {
                    override fun onData(pData: MyCardBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // A null payload only closes the dialog and leaves the tabs unchanged.
                        pData?.let {
                            if (mFragments.isEmpty()) {
                                init(it.usedCount, it.unUseCount)
                            } else {
                                update(it.usedCount, it.unUseCount)
                            }
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                })
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.let {
            // The text is rebuilt from a plain trimmed string, so spans from the previous state
            // are replaced rather than stacked. Both spans cover the whole string, and the size is
            // in dp because AbsoluteSizeSpan gets true.
            val s = it.text.toString().trim() // 需要设置的文本
            val ss = SpannableString(s) // 创建 SpannableString对象
            val styleSpan = StyleSpan(Typeface.NORMAL) // 设置字体样式的 Span
            ss.setSpan(styleSpan, 0, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ss.setSpan(AbsoluteSizeSpan(14,true),0,s.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.text = ss // 将 Tab 文本设置为 ss 即可
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            val s = it.text.toString().trim() // 需要设置的文本
            val ss = SpannableString(s) // 创建 SpannableString对象
            val styleSpan = StyleSpan(Typeface.BOLD) // 设置字体样式的 Span
            ss.setSpan(styleSpan, 0, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ss.setSpan(AbsoluteSizeSpan(16,true),0,s.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.text = ss // 将 Tab 文本设置为 ss 即可
        }
    }

    override fun getLayoutId() = R.layout.activity_all_subscribed_card

    override fun isImmerse() = true

    override fun getActionBarTitle() = "全部订阅卡"

    override fun getActionBarBackgroundColor() = 0

    override fun showActionBar() = true

    override fun showBackBtn() = true

    override fun registerEventbus() = true

    /**
     * ThreadMode.MAIN delivers this on the main thread, where the reload shows the progress dialog
     * and later touches the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshAllMyCard(params: EventBusNotice.RefreshAllMyCard) {
        getMyCardService()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishActivateActivity(params: EventBusNotice.FinishActivateActivity) {
        finish()
    }

}
