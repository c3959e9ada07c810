/*
 * Shows a circle's activities in two swipeable tabs, one for approved and one for pending review,
 * and offers a right-hand action bar link for creating a new activity. Both tab fragments get the
 * circle id from the launching intent, stored in their arguments under "id". A tab listener
 * restyles the labels so the selected tab is bold at 18sp and the others are normal at 16sp. When
 * the user comes back to this screen, onRestart tells both fragments to reload their lists.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.circle.fragment.PassedActivityFragment
import com.ixtanex.kangarooread.circle.fragment.UnpassedActivityFragment
import com.ixtanex.kangarooread.utils.IntentHelper

class CircleActivityManagerActivity : CommonActivity() ,TabLayout.OnTabSelectedListener{

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "活动管理"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_circle_manager
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Read lazily from the launching intent's "id" extra and 0 when absent; both fragments and the
     * create action use this same value.
     */
    private val circleId by lazy { intent.getIntExtra("id", 0) }
    /**
     * Position matters: index 0 holds the passed-list fragment and index 1 the unpassed one, and
     * both the tab labels and onRestart rely on that order.
     */
    private val mFragments = mutableListOf<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActionBar()
        var f: Fragment = PassedActivityFragment()
        var bundle = Bundle()
        // The Int is boxed and stored as a Serializable under "id", so the fragments must read it
        // back with the same key.
        bundle.putSerializable("id", circleId)
        f.arguments = bundle
        mFragments.add(f)
        f = UnpassedActivityFragment()
        bundle = Bundle()
        bundle.putSerializable("id", circleId)
        f.arguments = bundle
        mFragments.add(f)
        // The adapter has to be set before setupWithViewPager so that the tabs are built from its
        // two pages; getTabAt(0) and getTabAt(1) below only find tabs because of this.
        findViewById<ViewPager>(R.id.viewpager).adapter = BaseFragmentPagerAdapter(supportFragmentManager,mFragments)
        findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))
        findViewById<TabLayout>(R.id.tablayout).getTabAt(0)?.text = "已通过"
        findViewById<TabLayout>(R.id.tablayout).getTabAt(1)?.text = "审核中"
        findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(this)

        // The listener is added after setupWithViewPager has already selected tab 0, so that first
        // selection never reached it; calling onTabSelected here gives the first tab its bold
        // style.
        onTabSelected(findViewById<TabLayout>(R.id.tablayout).getTabAt(0))
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }


    private fun setActionBar() {
        setRightText("创建活动",14f)
        setRightTextColor(Color.parseColor("#333333"))
        // Clicks on the right text go to this activity's onClick, which matches on
        // tv_actionbar_right.
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener(this)
    }


    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.let {
            // toString() drops any spans already on the label, so each restyle replaces the old
            // styling rather than stacking on it; for a three-character label the spans cover 0 to
            // 3.
            val charSequence = tab?.text.toString().trim()
            val builder = SpannableString(charSequence)
            builder.setSpan(StyleSpan(Typeface.NORMAL), 0, charSequence.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            // With dip set to true, 16 is read as density-independent pixels rather than raw
            // pixels.
            builder.setSpan(AbsoluteSizeSpan(16, true), 0, charSequence.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tab?.text = builder
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            val charSequence = tab?.text.toString().trim()
            val builder = SpannableString(charSequence)
            builder.setSpan(StyleSpan(Typeface.BOLD), 0, charSequence.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            builder.setSpan(AbsoluteSizeSpan(18, true), 0, charSequence.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tab?.text = builder
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onClick(it: View?) {
        // The base class gets to handle the click first; this override then reacts only to its own
        // view id.
        super.onClick(it)

        when(it?.id){
            R.id.tv_actionbar_right->{
                // The circle id is forwarded so that the activity-type chooser works on the same
                // circle.
                IntentHelper.showChooseActivityTypeActivity(applicationContext, circleId)
            }
        }
    }

    /**
     * This runs when the stopped screen comes back, for example after the creation flow, so both
     * lists are reloaded; the type checks guard the casts if the fragment order ever changes.
     */
    override fun onRestart() {
        super.onRestart()

        if(mFragments[0] is PassedActivityFragment){
            (mFragments[0] as PassedActivityFragment).getCircleTopicList()
        }

        if(mFragments[1] is UnpassedActivityFragment){
            (mFragments[1] as UnpassedActivityFragment).refreshList()
        }
    }
}
