/*
 * Shows posts in two swipeable tabs. A ViewPager holds two PostListFragments with TYPE 1 and TYPE
 * 2, labelled 推荐 and 最新, and a TabLayout linked to it shows the selected label bold at 16dp and
 * the other normal at 14dp. The send button opens a homework type popup for a logged-in user and
 * the login screen otherwise. A RefreshTalkList event from EventBus switches to the second tab,
 * scrolls the chosen fragment's list to the top and asks it to refresh.
 */
package com.ixtanex.kangarooread.home.activity

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.BarUtils
import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.home.fragment.PostListFragment
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TalkListActivity : SimpleActivity(), TabLayout.OnTabSelectedListener {
    override fun getLayoutId(): Int
        = R.layout.activity_talk_list

    /**
     * Order matters here. Tab 0 shows mFragments[0] (TYPE 1) and tab 1 shows mFragments[1] (TYPE
     * 2), and onRefreshTalkList picks from this list by the event's position.
     */
    private val mFragments = mutableListOf<Fragment>()

    override fun isImmerse(): Boolean
        = true

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<AppCompatImageView>(R.id.iv_actionbar_back).setOnClickListener { finish() }
        findViewById<AppCompatImageView>(R.id.iv_send_post).setOnClickListener {
            if (BaseApplication.getInstance().isLogin) {
                ChooseHomeworkTypePopup(applicationContext, object : OnItemClickListener {
                    override fun OnItemClick(position: Int) {

                    }
                }).showPopupWindow()
            } else {
                IntentHelper.showLoginActivity(applicationContext)
            }
        }
        // Moves the action bar down by the status bar height so that it does not sit under the
        // status bar.
        AppUtil.setViewMarginTop(findViewById<RelativeLayout>(R.id.rl_action_bar), BarUtils.getStatusBarHeight())
        mFragments.add(PostListFragment().apply {
            this.arguments = Bundle().apply {
                this.putInt("TYPE", 1) // 推荐
            }
        })
        mFragments.add(PostListFragment().apply {
            this.arguments = Bundle().apply {
                this.putInt("TYPE", 2) // 最新
            }
        })
        findViewById<ViewPager>(R.id.viewpager).adapter = BaseFragmentPagerAdapter(supportFragmentManager, mFragments)
        findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(findViewById(R.id.viewpager))
        // The labels are set after setupWithViewPager, because that call builds the tabs from the
        // pager adapter and would replace any text set earlier.
        findViewById<TabLayout>(R.id.tablayout).getTabAt(0)?.text = "推荐"
        findViewById<TabLayout>(R.id.tablayout).getTabAt(1)?.text = "最新"
        findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(this)
        // The first tab is already selected when the listener is added, so no callback fires for
        // it. This direct call gives it the selected style.
        onTabSelected(findViewById<TabLayout>(R.id.tablayout).getTabAt(0))
    }


    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.let {
            // The label is rebuilt from its plain trimmed text, which drops the old spans. Then
            // normal weight and a 14 dip size (the true flag means dip units) are applied across
            // the whole label.
            val content = it.text.toString().trim()
            val ssb = SpannableString(content)
            ssb.setSpan(StyleSpan(Typeface.NORMAL), 0, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ssb.setSpan(AbsoluteSizeSpan(14, true), 0, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.text = ssb
        }

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            // This matches onTabUnselected but uses bold at 16dp, which marks the current tab.
            val content = it.text.toString().trim()
            val ssb = SpannableString(content)
            ssb.setSpan(StyleSpan(Typeface.BOLD), 0, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ssb.setSpan(AbsoluteSizeSpan(16, true), 0, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.text = ssb
        }
    }


    /**
     * The second tab is selected whatever the position. After that the code works on
     * mFragments[params.position], so the position must be 0 or 1 and that fragment's view must
     * already exist, or the !! throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTalkList(params: EventBusNotice.RefreshTalkList) {
        findViewById<TabLayout>(R.id.tablayout).selectTab(findViewById<TabLayout>(R.id.tablayout).getTabAt(1))
        mFragments[params.position]
                .view!!.findViewById<RecyclerView>(R.id.recyclerView)
                .scrollToPosition(0)
        (mFragments[params.position] as PostListFragment).autoRefresh()
    }
}
