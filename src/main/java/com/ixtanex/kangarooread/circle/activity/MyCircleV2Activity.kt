/*
 * Hosts two tabs, joined circles and managed circles, each backed by a fragment in mFragments
 * whose order matches the tab titles. The right action-bar text opens the explore list, and the
 * create row opens circle creation. The ll_tab container is visible only for logged-in users with
 * canApplyCircle set. Coming back to the screen reloads both fragments' lists.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.circle.fragment.MyCircleFragment
import com.ixtanex.kangarooread.circle.fragment.MyCircleManagerFragment
import com.ixtanex.kangarooread.utils.IntentHelper

class MyCircleV2Activity : CommonActivity(), TabLayout.OnTabSelectedListener {

    private val mFragments: MutableList<Fragment> = ArrayList()

    override fun getActionBarTitle(): String {
        return "我的圈子"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_cirlce_v2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // setActionBar runs before setOnClick, so the lambda later set on tv_actionbar_right
        // replaces the this listener, because a view keeps one click listener.
        setActionBar()
        setOnClick()
        mFragments.add(MyCircleFragment())
        mFragments.add(MyCircleManagerFragment())
        findViewById<ViewPager>(R.id.viewpager).adapter = BaseFragmentPagerAdapter(supportFragmentManager, mFragments)
        findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))

        // The titles are set after setupWithViewPager because that call builds the tabs from the
        // pager adapter. If a tab is absent, getTabAt returns null and the ?. skips it.
        findViewById<TabLayout>(R.id.tablayout).getTabAt(0)?.text = "我加入的"
        findViewById<TabLayout>(R.id.tablayout).getTabAt(1)?.text = "我管理的"
        findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(this)

        // The first tab is passed to the handler by hand, since adding the listener does not
        // report the tab that is already selected.
        onTabSelected(findViewById<TabLayout>(R.id.tablayout).getTabAt(0))

        if (BaseApplication.getInstance().isLogin &&
            BaseApplication.getInstance().user_2.canApplyCircle
        ) {
            findViewById<LinearLayout>(R.id.ll_tab).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_tab).visibility = View.GONE
        }
    }

    private fun setOnClick() {
        findViewById<LinearLayout>(R.id.ll_create_circle).setOnClickListener {
            IntentHelper.showCreateCircleActivity(applicationContext)
        }
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            // false selects the explore mode through the FLAG extra that FindMoreCircleActivity
            // reads.
            IntentHelper.showFindMoreCircleActivity(applicationContext, false)
        }
    }

    private fun setActionBar() {
        setRightText("发现更多", 14f)
        setRightTextColor(Color.parseColor("#333333"))
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener(this)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    /**
     * onRestart runs when the user returns from a screen started here, such as the create or
     * explore screens, so both lists reload. The casts rely on the order in which onCreate adds
     * the fragments.
     */
    override fun onRestart() {
        super.onRestart()
        (mFragments[0] as MyCircleFragment).refreshList()
        (mFragments[1] as MyCircleManagerFragment).refreshList()
    }

}
