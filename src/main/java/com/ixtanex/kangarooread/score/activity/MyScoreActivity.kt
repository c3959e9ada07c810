/*
 * Hosts the user's pending and completed score lists as two fragment tabs in a ViewPager tied to a
 * TabLayout. It subscribes to EventBus, and a CompleteScore event switches to the completed tab
 * and refreshes both lists. The action bar's right text opens the reward rules screen.
 */
package com.ixtanex.kangarooread.score.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.score.fragment.HasScoredFragment
import com.ixtanex.kangarooread.score.fragment.NeedScoreFragment
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyScoreActivity : CommonActivity() {

    /**
     * Order matters: tab titles and onCompleteScore address the pages by position, so 0 must be
     * pending and 1 completed.
     */
    private val mFragments: MutableList<Fragment> = mutableListOf()

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "我的评价"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_score
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun registerEventbus(): Boolean {
        // Needed so onCompleteScore receives the CompleteScore event posted after a successful
        // score.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFragments.add(NeedScoreFragment())
        mFragments.add(HasScoredFragment())
        findViewById<ViewPager>(R.id.view_pager).adapter = BaseFragmentPagerAdapter(supportFragmentManager, mFragments)
        // setupWithViewPager rebuilds the tabs from the adapter, so the titles are set afterwards;
        // getTabAt returns null when a tab is missing.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)?.text = "待评价"
        findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)?.text = "已评价"
        setRightText("奖励规则", 14F)
        setRightTextColor(Color.parseColor("#333333"))
        // Sends clicks on the right text to this activity's onClick.
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.tv_actionbar_right -> {
                IntentHelper.showScoreRuleActivity(applicationContext)
            }
        }
    }

    /**
     * Runs on the main thread because it changes the ViewPager page and the fragment lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCompleteScore(params: EventBusNotice.CompleteScore) {
        findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        // The type checks keep the casts from failing if the list order or contents change.
        if (mFragments[0] is NeedScoreFragment) {
            (mFragments[0] as NeedScoreFragment).refreshList()
        }
        if (mFragments[1] is HasScoredFragment) {
            (mFragments[1] as HasScoredFragment).refreshList()
        }
    }
}
